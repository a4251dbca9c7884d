package com.renrinex.parent.sms.info;

import java.util.List;

/**
 * One node of the class tree; class_list holds the nodes below it and is null at the bottom.
 */
public class ClassListBean {

    public String id;
    public String name;
    public List<ClassListBean> class_list;
}
