/*
 * Holds one question item as an integer type code, left at -1 until set, with a JSON object
 * payload that stays null until setJsonData runs.
 */
package com.renrinex.parent.questionnaire.holder;

import org.json.JSONObject;

public class QuestionGoHolder {

    private int QuestionType = -1;
    private JSONObject JsonData;

    public int getQuestionType() {
        return QuestionType;
    }

    public void setQuestionType(int questionType) {
        QuestionType = questionType;
    }

    public JSONObject getJsonData() {
        return JsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        JsonData = jsonData;
    }
}
