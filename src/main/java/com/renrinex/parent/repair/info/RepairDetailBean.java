package com.renrinex.parent.repair.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

/**
 * Reply of Repair_Index.GetRepairInfo. status is a code such as "wait" or "handle"; status_name is
 * its text.
 */
public class RepairDetailBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        public String number;
        public String status;
        public String status_name;
        public String send_time;
        public String handle_time;
        public String complete_time;
        public String repair_user_name;
        public String repair_user_mobile;
        public String equip_type_name;
        public String address;
        public String content;
        public List<String> image_arr;
    }
}
