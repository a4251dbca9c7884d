/*
 * Mutable record for one student vote item: an id, a history count and a today count, a checked
 * flag, and the raw JSON it was built from, each with a getter and a setter. Until set, the id is
 * empty, both counts are zero, the flag is false and the JSON is null. Nothing is validated, so
 * negative counts or a null id are stored as given.
 */
package com.renrinex.parent.vote.holder;

import org.json.JSONObject;

public class StudentVoteGoHolder {

    private String VoteId = "";
    private int VoteNumHistory = 0;
    private int VoteNumToday = 0;
    private boolean isCheck=false;
    private JSONObject JsonData;

    public String getVoteId() {
        return VoteId;
    }

    public void setVoteId(String VoteId) {
        this.VoteId = VoteId;
    }

    public int getVoteNumHistory() {
        return VoteNumHistory;
    }

    public void setVoteNumHistory(int VoteNumHistory) {
        this.VoteNumHistory = VoteNumHistory;
    }

    public int getVoteNumToday() {
        return VoteNumToday;
    }

    public void setVoteNumToday(int VoteNumToday) {
        this.VoteNumToday = VoteNumToday;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public JSONObject getJsonData() {
        return JsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        JsonData = jsonData;
    }
}
