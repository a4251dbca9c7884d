/*
 * Maps one row of the xUtils table Parent to an object, with Parent_Id as the primary key column
 * and Parent_Token as a plain text column, each read and written only through its getter and
 * setter.
 */
package com.renrinex.parent.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Parent")
public class Parent {

    @Column(name = "Parent_Id",isId = true)
    private String Parent_Id;

    @Column(name = "Parent_Token")
    private String Parent_Token;


    public String getParent_Id() {
        return Parent_Id;
    }

    public void setParent_Id(String parent_Id) {
        Parent_Id = parent_Id;
    }

    public String getParent_Token() {
        return Parent_Token;
    }

    public void setParent_Token(String parent_Token) {
        Parent_Token = parent_Token;
    }

    /**
     * Prints both fields quoted; a field that is null shows as the text null.
     */
    @Override
    public String toString() {
        return "Parent{" +
                "Parent_Id='" + Parent_Id + '\'' +
                ", Parent_Token='" + Parent_Token + '\'' +
                '}';
    }
}
