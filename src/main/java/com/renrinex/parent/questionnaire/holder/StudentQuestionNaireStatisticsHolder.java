/*
 * Pairs a statistics type code, -1 until set, and a name that starts empty with a JSON array of
 * data that stays null until setJsonData runs; accessors only, with no checks.
 */
package com.renrinex.parent.questionnaire.holder;

import org.json.JSONArray;

public class StudentQuestionNaireStatisticsHolder {

    private int StatisticsType = -1;
    private String StatisticsName = "";

    private JSONArray JsonData;

    public int getStatisticsType() {
        return StatisticsType;
    }

    public void setStatisticsType(int statisticsType) {
        StatisticsType = statisticsType;
    }

    public String getStatisticsName() {
        return StatisticsName;
    }

    public void setStatisticsName(String statisticsName) {
        StatisticsName = statisticsName;
    }

    public JSONArray getJsonData() {
        return JsonData;
    }

    public void setJsonData(JSONArray jsonData) {
        JsonData = jsonData;
    }
}
