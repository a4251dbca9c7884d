/*
 * Stores a statistics type code, left at -1 until set, with a JSON object payload that is null
 * until setJsonData is called; accessors only.
 */
package com.renrinex.parent.questionnaire.holder;

import org.json.JSONObject;

public class StatisticsHolder {

    private int StatisticsType = -1;
    private JSONObject JsonData;

    public int getStatisticsType() {
        return StatisticsType;
    }

    public void setStatisticsType(int statisticsType) {
        StatisticsType = statisticsType;
    }

    public JSONObject getJsonData() {
        return JsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        JsonData = jsonData;
    }
}
