/*
 * Carries one row of the author ranking: AuthorType picks the row layout in
 * DevelopmentAuthorRankAdapter, 0 for the three-medal row and 1 for a plain row. Up to three JSON
 * objects hold author data; a medal row reads all three and a plain row only the first.
 */
package com.renrinex.parent.student.development.holder;

import org.json.JSONObject;

public class AuthorHolder {
    private int AuthorType=-1;

    public int getAuthorType() {
        return AuthorType;
    }
    public void setAuthorType(int authorType) {
        AuthorType = authorType;
    }
    private JSONObject JsonData1;

    public JSONObject getJsonData1() {
        return JsonData1;
    }
    public void setJsonData1(JSONObject jsonData) {
        JsonData1 = jsonData;
    }
    private JSONObject JsonData2;

    public JSONObject getJsonData2() {
        return JsonData2;
    }
    public void setJsonData2(JSONObject jsonData) {
        JsonData2 = jsonData;
    }
    private JSONObject JsonData3;

    public JSONObject getJsonData3() {
        return JsonData3;
    }
    public void setJsonData3(JSONObject jsonData) {
        JsonData3 = jsonData;
    }
}
