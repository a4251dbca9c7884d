/*
 * Pairs an int type, 0 until set, with a JSONObject payload, null until set. Both are stored and
 * returned exactly as given.
 */
package com.renrinex.parent.teacher.holder;

import org.json.JSONObject;

public class TeacherMainHolder
{

    private int MainType = 0;

    private JSONObject JsonData;

    public int getMainType()
    {
        return MainType;
    }

    public void setMainType(int mainType)
    {
        MainType = mainType;
    }

    public JSONObject getJsonData()
    {
        return JsonData;
    }

    public void setJsonData(JSONObject jsonData)
    {
        JsonData = jsonData;
    }
}
