/*
 * Holds the parsed reply of the repair lists. info.repair_list holds page_count and one page of
 * items. Each item describes a repair request: its number, sender and send time, device type,
 * address and text, and the handler's name and mobile.
 */
package com.renrinex.parent.repair.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

/**
 * Reply of the repair lists (Repair_Index.GetRepairIndex / RepairHandleIndex), one page at a time.
 */
public class RepairRecordBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        public RepairListBean repair_list;

        public static class RepairListBean {

            public int page_count;
            public List<ItemsBean> items;

            public static class ItemsBean {

                public String id;
                public String number;
                public String send_time;
                public String repair_user_name;
                public String equip_type_name;
                public String address;
                public String content;
                public String repair_handleuser_name;
                public String repair_handleuser_mobile;
            }
        }
    }
}
