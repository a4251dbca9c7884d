/*
 * Mutable holder that pairs an integer gossip type with a JSON object payload. toString prints
 * both, the JSON in its own string form.
 */
package com.renrinex.parent.examination.holder;

import org.json.JSONObject;

public class GossipHolder {

    /**
     * -1 until setGossipType runs. GossipJson stays null until it is set, and toString then prints
     * null.
     */
    private int GossipType = -1;
    private JSONObject GossipJson;


    public int getGossipType() {
        return GossipType;
    }

    public void setGossipType(int gossipType) {
        GossipType = gossipType;
    }

    public JSONObject getGossipJson() {
        return GossipJson;
    }

    public void setGossipJson(JSONObject gossipJson) {
        GossipJson = gossipJson;
    }

    @Override
    public String toString() {
        return "GossipHolder{" +
                "GossipType=" + GossipType +
                ", GossipJson=" + GossipJson +
                '}';
    }
}
