/*
 * Response model for a list of classes: info.class_list holds each class's id, name and long_name.
 */
package com.renrinex.parent.myclass.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class MyClassBean extends DataBean {
    public InfoBean info;

    public static class InfoBean {
        public List<ClassListBean> class_list;

        public static class ClassListBean {
            public String id;
            public String name;
            public String long_name;
        }
    }
}
