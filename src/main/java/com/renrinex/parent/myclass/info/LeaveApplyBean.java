/*
 * Response model for a paged list of leave requests: info.leave_list carries the page number,
 * page_count and that page's items, each with id, creation time, reason, allow state, student name
 * and leave type.
 */
package com.renrinex.parent.myclass.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class LeaveApplyBean extends DataBean {
    public InfoBean info;

    public static class InfoBean {
        public LeaveListBean leave_list;

        public static class LeaveListBean {
            public int page;
            public int page_count;
            public List<ItemsBean> items;

            public static class ItemsBean {
                public String id;
                public String create_time;
                public String leave_reason;
                public String allow;
                public String student_name;
                public String leave_type;
            }
        }
    }
}
