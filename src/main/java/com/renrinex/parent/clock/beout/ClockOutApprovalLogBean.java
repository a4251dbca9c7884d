/*
 * Holds one approval log entry for ClockOutApprovalLogAdapter: RecordType chooses the row kind,
 * and the string fields fill the content row. The strings start empty rather than null, so the
 * adapter's color comparison and setText calls work on a bean that was never filled. RecordType
 * starts at -1, which matches none of the adapter's view types, so it must be set before the bean
 * is displayed.
 */
package com.renrinex.parent.clock.beout;

public class ClockOutApprovalLogBean {

    /**
     * 日志类型
     * -1：未知
     * 0：正常
     * 1：线
     * 2：ok
     */
    private int RecordType = -1;

    private String TeacherLogo = "";            // 教师LOGO链接
    private String TeacherName = "";            // 教师姓名
    private String RecordContent = "";          // 日志结果
    /**
     * Only "red", "green", "gray" and "yellow" change the text color in the adapter.
     */
    private String RecordColor = "";            // 结果颜色
    private String RecordDate = "";             // 日志时间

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
