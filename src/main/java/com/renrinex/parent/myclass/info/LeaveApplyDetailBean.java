/*
 * Response model for a single leave request: info.leave_info holds its id, creation time, student
 * name, allow state and remarks, day count, type, begin and end times and reason, all as strings.
 */
package com.renrinex.parent.myclass.info;

import com.renrinex.parent.base.DataBean;

public class LeaveApplyDetailBean extends DataBean {
    public InfoBean info;

    public static class InfoBean {
        public LeaveInfoBean leave_info;

        public static class LeaveInfoBean {
            public String id;
            public String create_time;
            public String student_name;
            public String allow;
            public String allow_remarks;
            public String leave_days;
            public String leave_type;
            public String begin_time;
            public String end_time;
            public String leave_reason;
        }
    }
}
