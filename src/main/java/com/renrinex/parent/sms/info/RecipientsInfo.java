/*
 * Holds one SMS recipient's id and display name as public mutable fields; implementing
 * Serializable lets an instance be serialized as a whole.
 */
package com.renrinex.parent.sms.info;

import java.io.Serializable;

/**
 * 短信收件人信息
 */
public class RecipientsInfo implements Serializable {
    public String id;
    public String name;

    public RecipientsInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
