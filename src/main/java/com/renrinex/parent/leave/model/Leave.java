/*
 * Plain data holder for one leave record: the leave's id, type, reason and time, the student's
 * name, class and avatar, and a grouping letter. Every field is a string with a getter and a
 * setter, and none of them checks its input.
 */
package com.renrinex.parent.leave.model;

public class Leave {

    private String LeaveId;
    private String LeaveType;
    private String LeaveReason;
    private String StudentName;
    private String StudentClass;
    /**
     * Kept as a string, with no check on whether it names a file or a web address.
     */
    private String StudentAvatar;
    /**
     * Time is kept as text, and nothing here parses it or checks its format.
     */
    private String LeaveTime;
    /**
     * Free-form grouping key, stored as given; nothing here limits it to one character.
     */
    private String Letters;

    public String getLeaveId() {
        return LeaveId;
    }

    public void setLeaveId(String LeaveId) {
        this.LeaveId = LeaveId;
    }

    public String getLeaveType() {
        return LeaveType;
    }

    public void setLeaveType(String LeaveType) {
        this.LeaveType = LeaveType;
    }

    public String getLeaveReason() {
        return LeaveReason;
    }

    public void setLeaveReason(String LeaveReason) {
        this.LeaveReason = LeaveReason;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String StudentName) {
        this.StudentName = StudentName;
    }

    public String getStudentClass() {
        return StudentClass;
    }

    public void setStudentClass(String StudentClass) {
        this.StudentClass = StudentClass;
    }

    public String getStudentAvatar() {
        return StudentAvatar;
    }

    public void setStudentAvatar(String StudentAvatar) {
        this.StudentAvatar = StudentAvatar;
    }

    public String getLeaveTime() {
        return LeaveTime;
    }

    public void setLeaveTime(String LeaveTime) {
        this.LeaveTime = LeaveTime;
    }

    public String getLetters() {
        return Letters;
    }

    public void setLetters(String Letters) {
        this.Letters = Letters;
    }
}
