package com.renrinex.parent.news.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The teachers' school news rows, shown like the parents' news.
 */
public class NewsSchoolAdapter extends NewsAdapter {

    public NewsSchoolAdapter(ArrayList<JSONObject> newsList, Context context) {
        super(newsList, context);
    }
}
