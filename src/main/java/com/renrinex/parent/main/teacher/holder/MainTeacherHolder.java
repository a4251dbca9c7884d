/*
 * Mutable holder for one item's display values: an integer type, a URL, several strings and two
 * JSONArrays, each readable and replaceable through its own getter and setter. No accessor checks,
 * copies or derives anything. Every field starts at 0, an empty string or a new empty JSONArray,
 * so a fresh holder returns no nulls until a setter is given one.
 */
package com.renrinex.parent.main.teacher.holder;

import org.json.JSONArray;

public class MainTeacherHolder {

    /**
     * Starts at 0 until setMainType is called; nothing here limits its range.
     */
    private int MainType = 0;
    private String Url = "";
    private String TeacherName = "";
    /**
     * Starts as an empty array rather than null, so a caller can read its length on a fresh holder
     * without a null check.
     */
    private JSONArray TeacherClass = new JSONArray();
    private String NoticeTitle="";
    private String NoticeTime="";
    private String Title="";
    private String TaskColor="";
    private String TaskStautsTitle="";
    private String TaskStatus="";
    private String TaskTitle="";
    private JSONArray TeacherCourse=new JSONArray();
    private String ScheduleTime="";
    private String ScheduleSubject="";
    private String ScheduleClass="";


    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public int getMainType() {
        return MainType;
    }

    public void setMainType(int mainType) {
        MainType = mainType;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it are also seen through
     * this holder.
     */
    public JSONArray getTeacherClass() {
        return TeacherClass;
    }

    /**
     * Stores the reference as given; passing null makes getTeacherClass() return null from then
     * on.
     */
    public void setTeacherClass(JSONArray teacherClass) {
        TeacherClass = teacherClass;
    }

    public String getNoticeTitle() {
        return NoticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        NoticeTitle = noticeTitle;
    }

    public String getNoticeTime() {
        return NoticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        NoticeTime = noticeTime;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTaskColor() {
        return TaskColor;
    }

    public void setTaskColor(String taskColor) {
        TaskColor = taskColor;
    }

    public String getTaskStautsTitle() {
        return TaskStautsTitle;
    }

    public void setTaskStautsTitle(String taskStautsTitle) {
        TaskStautsTitle = taskStautsTitle;
    }

    public String getTaskStatus() {
        return TaskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        TaskStatus = taskStatus;
    }

    public String getTaskTitle() {
        return TaskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        TaskTitle = taskTitle;
    }

    /**
     * Like the class list, this is the holder's own array reference, not a copy.
     */
    public JSONArray getTeacherCourse() {
        return TeacherCourse;
    }

    /**
     * Stores the reference as given; a null argument replaces the empty default.
     */
    public void setTeacherCourse(JSONArray teacherCourse) {
        TeacherCourse = teacherCourse;
    }

    public String getScheduleTime() {
        return ScheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        ScheduleTime = scheduleTime;
    }

    public String getScheduleSubject() {
        return ScheduleSubject;
    }

    public void setScheduleSubject(String scheduleSubject) {
        ScheduleSubject = scheduleSubject;
    }

    public String getScheduleClass() {
        return ScheduleClass;
    }

    public void setScheduleClass(String scheduleClass) {
        ScheduleClass = scheduleClass;
    }
}
