/*
 * Holds the parsed reply for the list of notices awaiting approval. info.notify_list carries
 * page_count and one page of items. Each item gives the notice's id, subject, applicant, creation
 * time, approval state in is_published and open_url.
 */
package com.renrinex.parent.notice.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

/**
 * Reply of Approve_Approve.GetNotifyVerifyList: one page of notices awaiting approval.
 */
public class ApproveNoticeBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        public NotifyListBean notify_list;

        public static class NotifyListBean {

            public int page_count;
            public List<ItemsBean> items;

            public static class ItemsBean {

                public String id;
                public String subject;
                public String apply_user;
                public String create_time;
                /**
                 * "1" agreed, "2" pending, "3" not agreed.
                 */
                public String is_published;
                public String open_url;
            }
        }
    }
}
