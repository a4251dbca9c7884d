package com.renrinex.parent.tel.info;

/**
 * A person in an organisation tree.
 */
public class ChildrenMobileBean {

    public String id;
    public String name;
    public String mobile;
}
