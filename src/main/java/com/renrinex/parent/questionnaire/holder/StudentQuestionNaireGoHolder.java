/*
 * Carries one questionnaire entry as plain mutable fields: three strings that start empty rather
 * than null, two int fields that start at 0, and a JSON array and a JSON object that stay null
 * until their setters run. Nothing here validates or links the fields, and each getter returns
 * exactly what its setter last stored. Callers must therefore null-check the two JSON fields
 * before using them.
 */
package com.renrinex.parent.questionnaire.holder;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentQuestionNaireGoHolder {

    private String KeyId = "";
    private String KeyName = "";
    private String KeyChecked = "";
    private int KeyMust = 0;
    private int KeyType = 0;

    private JSONArray JsonArrayValue;
    private JSONObject JsonData;

    public String getKeyId() {
        return KeyId;
    }

    public void setKeyId(String keyId) {
        KeyId = keyId;
    }

    public String getKeyName() {
        return KeyName;
    }

    public void setKeyName(String keyName) {
        KeyName = keyName;
    }

    public String getKeyChecked() {
        return KeyChecked;
    }

    public void setKeyChecked(String keyChecked) {
        KeyChecked = keyChecked;
    }

    public int getKeyMust() {
        return KeyMust;
    }

    public void setKeyMust(int keyMust) {
        KeyMust = keyMust;
    }

    public int getKeyType() {
        return KeyType;
    }

    public void setKeyType(int keyType) {
        KeyType = keyType;
    }

    public JSONArray getJsonArrayValue() {
        return JsonArrayValue;
    }

    public void setJsonArrayValue(JSONArray jsonArrayValue) {
        JsonArrayValue = jsonArrayValue;
    }

    public JSONObject getJsonData() {
        return JsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        JsonData = jsonData;
    }
}
