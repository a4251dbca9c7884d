package com.renrinex.parent.sms.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

/**
 * Reply of Sms_SmsSend.GetParentsOrg: the parents of the teacher's classes. janeFirst and isSelect
 * are not sent by the server; the screen fills them.
 */
public class ParentsAddressBookBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        public List<OrgListBean> org_list;

        public static class OrgListBean {

            public String parents_id;
            public String parents_name;
            public String parents_mobile;
            public String student_name;
            public String name_index;
            public String janeFirst;
            public boolean isSelect;
        }
    }
}
