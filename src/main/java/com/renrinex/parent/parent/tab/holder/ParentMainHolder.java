/*
 * Carries one item's data as an integer UI type and a JSON payload, held as an object, an array or
 * both, with plain getters and setters.
 */
package com.renrinex.parent.parent.tab.holder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentMainHolder {
    /**
     * Starts at -1 until setUIType is called; both JSON fields start null.
     */
    private int UIType = -1;
    private JSONObject JsonData;
    private JSONArray JsonArray;

    public int getUIType() {
        return UIType;
    }

    public void setUIType(int UIType) {
        this.UIType = UIType;
    }

    public JSONObject getJsonData() {
        return JsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        JsonData = jsonData;
    }

    public JSONArray getJsonArray() {
        return JsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        JsonArray = jsonArray;
    }
}
