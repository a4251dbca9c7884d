package com.renrinex.parent.sms.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

/**
 * Class tree (Sms_SmsSend.GetParentsOrg with add_type): grades under info.org_list, each with its
 * class_list.
 */
public class ClassAddressBookBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        public List<OrgListBean> org_list;

        public static class OrgListBean {

            public String id;
            public String name;
            public List<ClassListBean> class_list;
        }
    }
}
