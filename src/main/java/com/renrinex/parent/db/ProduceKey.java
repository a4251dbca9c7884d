/*
 * Stores string key–value pairs in the xUtils table ProduceKey, one row per key. The ProduceKey
 * column is the primary key, so each key holds at most one ProduceValue.
 */
package com.renrinex.parent.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ProduceKey")
public class ProduceKey {

    @Column(name = "ProduceKey",isId = true)
    private String ProduceKey;

    @Column(name = "ProduceValue")
    private String ProduceValue;

    public String getProduceKey() {
        return ProduceKey;
    }

    public void setProduceKey(String produceKey) {
        ProduceKey = produceKey;
    }

    public String getProduceValue() {
        return ProduceValue;
    }

    public void setProduceValue(String produceValue) {
        ProduceValue = produceValue;
    }

    /**
     * Quotes both fields; a null field appears as the word null.
     */
    @Override
    public String toString() {
        return "ProduceKey{" +
                "ProduceKey='" + ProduceKey + '\'' +
                ", ProduceValue='" + ProduceValue + '\'' +
                '}';
    }
}
