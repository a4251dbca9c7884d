package com.renrinex.parent.sms.info;

import com.renrinex.parent.base.DataBean;
import com.renrinex.parent.tel.info.ChildrenBean;
import com.renrinex.parent.tel.info.ChildrenMobileBean;

import java.util.List;

/**
 * Staff tree (Sms_SmsSend.GetInsideOrg, Approve_Approve.GetMyOrgs): departments under info.org_list,
 * each with its sub-departments (children) and people (children_mobile).
 */
public class StaffAddressBookBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        public List<OrgListBean> org_list;

        public static class OrgListBean {

            public String id;
            public String org_name;
            public List<ChildrenBean> children;
            public List<ChildrenMobileBean> children_mobile;
        }
    }
}
