/*
 * Plain data for one school-page row. It holds an int kind and eleven text fields, each with a
 * getter and setter and no other logic. Nothing here ties a field to a row kind, so any field can
 * be set on any row.
 */
package com.renrinex.parent.guidance.holder;

/**
 * One row of the school page. GuidanceSchoolType is the row kind: 0 cover, 1 introduction, 2 title, 3 course.
 */
public class GuidanceSchoolHolder {

    /**
     * Starts at 0, the cover kind, so a row that should show anything else needs its kind set.
     */
    private int GuidanceSchoolType = 0;
    /**
     * Every text field starts as an empty string, so reading one before it is set gives empty text
     * rather than null.
     */
    private String GuidanceShow = "";
    private String GuidanceTitle = "";
    private String GuidanceDescribe = "";
    private String GuidanceId = "";
    private String GuidanceGrade = "";
    private String GuidanceLevel = "";
    private String GuidanceSubject = "";
    private String GuidanceTeacher = "";
    private String SubjectInfo = "";
    private String StudentBecome = "";
    private String TeacherInfo = "";

    public int getGuidanceSchoolType() {
        return GuidanceSchoolType;
    }

    /**
     * Stores any int as given. This class does not limit the value to the four listed kinds.
     */
    public void setGuidanceSchoolType(int guidanceSchoolType) {
        GuidanceSchoolType = guidanceSchoolType;
    }

    public String getGuidanceShow() {
        return GuidanceShow;
    }

    public void setGuidanceShow(String guidanceShow) {
        GuidanceShow = guidanceShow;
    }

    public String getGuidanceTitle() {
        return GuidanceTitle;
    }

    public void setGuidanceTitle(String guidanceTitle) {
        GuidanceTitle = guidanceTitle;
    }

    public String getGuidanceDescribe() {
        return GuidanceDescribe;
    }

    public void setGuidanceDescribe(String guidanceDescribe) {
        GuidanceDescribe = guidanceDescribe;
    }

    public String getGuidanceId() {
        return GuidanceId;
    }

    public void setGuidanceId(String guidanceId) {
        GuidanceId = guidanceId;
    }

    public String getGuidanceGrade() {
        return GuidanceGrade;
    }

    public void setGuidanceGrade(String guidanceGrade) {
        GuidanceGrade = guidanceGrade;
    }

    public String getGuidanceLevel() {
        return GuidanceLevel;
    }

    public void setGuidanceLevel(String guidanceLevel) {
        GuidanceLevel = guidanceLevel;
    }

    public String getGuidanceSubject() {
        return GuidanceSubject;
    }

    public void setGuidanceSubject(String guidanceSubject) {
        GuidanceSubject = guidanceSubject;
    }

    public String getGuidanceTeacher() {
        return GuidanceTeacher;
    }

    public void setGuidanceTeacher(String guidanceTeacher) {
        GuidanceTeacher = guidanceTeacher;
    }

    public String getSubjectInfo() {
        return SubjectInfo;
    }

    public void setSubjectInfo(String subjectInfo) {
        SubjectInfo = subjectInfo;
    }

    public String getStudentBecome() {
        return StudentBecome;
    }

    public void setStudentBecome(String studentBecome) {
        StudentBecome = studentBecome;
    }

    public String getTeacherInfo() {
        return TeacherInfo;
    }

    public void setTeacherInfo(String teacherInfo) {
        TeacherInfo = teacherInfo;
    }
}
