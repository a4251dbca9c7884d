/*
 * One adapter row: a vote type that VoteGoAdapter uses as its view type (0 title, 1 value, 2
 * rule), plus the JSON behind it. The type starts at -1 until set.
 */
package com.renrinex.parent.vote.holder;

import org.json.JSONObject;

public class VoteGoHolder {


    private int VoteType=-1;

    private JSONObject JsonData;

    public int getVoteType() {
        return VoteType;
    }

    public void setVoteType(int voteType) {
        VoteType = voteType;
    }

    public JSONObject getJsonData() {
        return JsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        JsonData = jsonData;
    }
}
