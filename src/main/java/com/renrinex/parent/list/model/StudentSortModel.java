/*
 * Holds one student row for a sortable, checkable list: an id, a name, a grouping letter read by
 * StudentPinyinComparator, a list position, a checked flag and a JSON object carrying any extra
 * fields.
 */
package com.renrinex.parent.list.model;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentSortModel implements Serializable {

    private String Id;
    /**
     * Defaults to 0 when never set.
     */
    private int Position;
    private String Name;
    private String Letters;
    /**
     * Rows start unchecked until setCheck is called.
     */
    private boolean Check = false;
    /**
     * Starts as an empty object, so getJsonInfo returns non-null unless setJsonInfo is given null.
     */
    private JSONObject JsonInfo = new JSONObject();

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public int getPosition() {
        return Position;
    }

    public void setPosition(int Position) {
        this.Position = Position;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getLetters() {
        return Letters;
    }

    public void setLetters(String Letters) {
        this.Letters = Letters;
    }

    public boolean isCheck() {
        return Check;
    }

    public void setCheck(boolean check) {
        this.Check = check;
    }

    public JSONObject getJsonInfo() {
        return JsonInfo;
    }

    public void setJsonInfo(JSONObject JsonInfo) {
        this.JsonInfo = JsonInfo;
    }
}
