/*
 * Response model for a paged exam record list; unlike the other paged beans, page and page_count
 * sit directly in info beside the items, each holding exam name, year, semester, range, type,
 * arrangement, release time and int exam_allscore.
 */
package com.renrinex.parent.myclass.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class TestRecordBean extends DataBean {
    public InfoBean info;

    public static class InfoBean {
        public int page;
        public int page_count;
        public List<ItemsBean> items;

        public static class ItemsBean {
            public String id;
            public String exam_name;
            public String school_year;
            public String semester;
            public String exam_range;
            public String exam_type;
            public String type_name;
            public String exam_arrange;
            public String release_time;
            public int exam_allscore;
        }
    }
}
