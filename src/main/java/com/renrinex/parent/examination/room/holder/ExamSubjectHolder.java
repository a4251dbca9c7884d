/*
 * Plain mutable holder for one exam entry: an integer exam type that starts at -1 and three
 * strings for date, subject and time that start empty, each read and written through its own
 * getter and setter, with toString printing all four.
 */
package com.renrinex.parent.examination.room.holder;

public class ExamSubjectHolder {
    // 考试类型
    private int ExamType = -1;
    // 考试日期
    private String ExamDate = "";
    // 考试科目
    private String ExamSubject = "";
    // 考试时间
    private String ExamTime = "";


    public int getExamType() {
        return ExamType;
    }

    public void setExamType(int examType) {
        ExamType = examType;
    }

    public String getExamDate() {
        return ExamDate;
    }

    public void setExamDate(String examDate) {
        ExamDate = examDate;
    }

    public String getExamSubject() {
        return ExamSubject;
    }

    public void setExamSubject(String examSubject) {
        ExamSubject = examSubject;
    }

    public String getExamTime() {
        return ExamTime;
    }

    public void setExamTime(String examTime) {
        ExamTime = examTime;
    }

    @Override
    public String toString() {
        // The three string fields are wrapped in single quotes, so an empty value still shows as
        // '' in the output.
        return "ExamSubjectHolder{" +
                "ExamType=" + ExamType +
                ", ExamDate='" + ExamDate + '\'' +
                ", ExamSubject='" + ExamSubject + '\'' +
                ", ExamTime='" + ExamTime + '\'' +
                '}';
    }
}
