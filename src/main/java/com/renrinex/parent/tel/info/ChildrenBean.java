package com.renrinex.parent.tel.info;

import java.util.List;

/**
 * A department in an organisation tree: its sub-departments (children) and people
 * (children_mobile).
 */
public class ChildrenBean {

    public String id;
    public String org_name;
    public List<ChildrenBean> children;
    public List<ChildrenMobileBean> children_mobile;
}
