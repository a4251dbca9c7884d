/*
 * Holds a directory response: an info object carrying book_list, whose entries each describe one
 * person with an id, name, mobile number and organisation details.
 */
package com.renrinex.parent.tel.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class TelDiretoryBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {
        public List<BookListBean> book_list;

        public static class BookListBean {
            public String id;
            public String name;
            public String user_name;
            public String janeFirst;
            public String orgPosition;
            public String mobile;
            public String user_name_index;
        }
    }
}
