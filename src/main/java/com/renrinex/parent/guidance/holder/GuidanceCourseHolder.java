/*
 * Plain data for one course-page row: an int kind plus a title and a description, each with a
 * getter and setter.
 */
package com.renrinex.parent.guidance.holder;

/**
 * One row of the course page. GuidanceCourseType is the row kind: 0 header, 1 titled description.
 */
public class GuidanceCourseHolder {

    /**
     * Starts at 0, so a row whose kind is never set has the header kind.
     */
    private int GuidanceCourseType = 0;
    private String GuidanceCourseTitle = "";
    private String GuidanceCourseDescribe = "";

    public int getGuidanceCourseType() {
        return GuidanceCourseType;
    }

    public void setGuidanceCourseType(int guidanceCourseType) {
        GuidanceCourseType = guidanceCourseType;
    }

    public String getGuidanceCourseTitle() {
        return GuidanceCourseTitle;
    }

    public void setGuidanceCourseTitle(String guidanceCourseTitle) {
        GuidanceCourseTitle = guidanceCourseTitle;
    }

    public String getGuidanceCourseDescribe() {
        return GuidanceCourseDescribe;
    }

    public void setGuidanceCourseDescribe(String guidanceCourseDescribe) {
        GuidanceCourseDescribe = guidanceCourseDescribe;
    }
}
