/*
 * Models a paged email-list response: info holds the current page, page_count and the items. Each
 * item carries a sender name, subject, content, send time, a reminder logo, and an open type and
 * url.
 */
package com.renrinex.parent.email.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class EmailListBean extends DataBean {

    public InfoBean info;


    public static class InfoBean {

        public int page;
        public int page_count;
        public List<ItemsBean> items;

        public static class ItemsBean {

            public String id;
            public String open_id;
            public String remind_logo;
            public String send_time;
            public String user_name;
            public String open_url;
            public String open_type;
            public String subject;
            public String content;
        }
    }
}
