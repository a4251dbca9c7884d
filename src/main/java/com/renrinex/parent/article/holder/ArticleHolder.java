/*
 * Holds one article as a JSON object paired with an integer type code, exposed through getters,
 * setters and a toString that prints both.
 */
package com.renrinex.parent.article.holder;

import org.json.JSONObject;

public class ArticleHolder {

    /**
     * Starts at -1, so callers see -1 until setArticleType is called.
     */
    private int ArticleType = -1;
    private JSONObject ArticleJson;

    public int getArticleType() {
        return ArticleType;
    }

    public void setArticleType(int articleType) {
        ArticleType = articleType;
    }

    public JSONObject getArticleJson() {
        return ArticleJson;
    }

    public void setArticleJson(JSONObject articleJson) {
        ArticleJson = articleJson;
    }

    @Override
    public String toString() {
        return "ArticleHolder{" +
                "ArticleType=" + ArticleType +
                ", ArticleJson=" + ArticleJson +
                '}';
    }
}
