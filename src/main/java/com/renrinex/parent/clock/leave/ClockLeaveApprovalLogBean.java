/*
 * Holds one entry of the leave approval log as read by ClockLeaveApprovalLogAdapter: RecordType
 * picks the row layout, and the string fields fill the content row. The strings start empty rather
 * than null. RecordType starts at -1, which matches none of the adapter's view-type codes 0, 1 and
 * 2.
 */
package com.renrinex.parent.clock.leave;

public class ClockLeaveApprovalLogBean {
    /**
     * Read by the adapter's getItemViewType: 0 gives a content row, 1 a line row and 2 an ok row.
     */
    private int RecordType = -1;
    private String TeacherLogo = "";
    private String TeacherName = "";
    private String RecordContent = "";
    /**
     * Color name that the adapter compares against red, green, gray and yellow to set the content
     * text color.
     */
    private String RecordColor = "";
    private String RecordDate = "";

    public int getRecordType() {
        return RecordType;
    }

    public void setRecordType(int recordType) {
        RecordType = recordType;
    }

    public String getTeacherLogo() {
        return TeacherLogo;
    }

    public void setTeacherLogo(String teacherLogo) {
        TeacherLogo = teacherLogo;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getRecordContent() {
        return RecordContent;
    }

    public void setRecordContent(String recordContent) {
        RecordContent = recordContent;
    }

    public String getRecordColor() {
        return RecordColor;
    }

    public void setRecordColor(String recordColor) {
        RecordColor = recordColor;
    }

    public String getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(String recordDate) {
        RecordDate = recordDate;
    }
}
