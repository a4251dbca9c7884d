/*
 * Maps one row of the xUtils table Teacher to an object, with Teacher_Id as the primary key column
 * and Teacher_Token as a plain text column, each reached only through its getter and setter.
 */
package com.renrinex.parent.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Teacher")
public class Teacher {

    @Column(name = "Teacher_Id",isId = true)
    private String Teacher_Id;
    @Column(name = "Teacher_Token")
    private String Teacher_Token;

    public String getTeacher_Id() {
        return Teacher_Id;
    }

    public void setTeacher_Id(String teacher_Id) {
        Teacher_Id = teacher_Id;
    }

    public String getTeacher_Token() {
        return Teacher_Token;
    }

    public void setTeacher_Token(String teacher_Token) {
        Teacher_Token = teacher_Token;
    }

    /**
     * Prints both fields quoted; a field that is null appears as the word null.
     */
    @Override
    public String toString() {
        return "Teacher{" +
                "Teacher_Id='" + Teacher_Id + '\'' +
                ", Teacher_Token='" + Teacher_Token + '\'' +
                '}';
    }
}
