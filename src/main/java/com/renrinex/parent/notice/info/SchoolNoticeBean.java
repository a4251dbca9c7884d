/*
 * Holds one page of school notices parsed from a server reply: info carries the page position and
 * a list of notice items, and every item field stays a raw string.
 */
package com.renrinex.parent.notice.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class SchoolNoticeBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        /**
         * Current page and total page count as reported by the server.
         */
        public int page;
        public int page_count;
        public List<ItemsBean> items;

        public static class ItemsBean {

            public String id;
            public String content;
            public String send_time;
            public String user_name;
            public String is_top;
            public String remind_logo;
            public String open_id;
            public String open_type;
            public String open_url;
            public String type_id;
            public String type_name;
            public String subject;
        }
    }
}
