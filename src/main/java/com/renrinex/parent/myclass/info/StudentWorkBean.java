/*
 * Response model for a paged homework list: info.homework_list carries the page number, page_count
 * and that page's items, each with id, title, send time, recipient name, school year, term and
 * course.
 */
package com.renrinex.parent.myclass.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class StudentWorkBean extends DataBean {
    public InfoBean info;

    public static class InfoBean {
        public HomeworkListBean homework_list;

        public static class HomeworkListBean {
            public int page;
            public int page_count;
            public List<ItemsBean> items;

            public static class ItemsBean {
                public String id;
                public String title;
                public String send_time;
                public String send_to_name;
                public String school_year;
                public String term;
                public String course;
            }
        }
    }
}
