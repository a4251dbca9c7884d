/*
 * Holds the parsed reply of the inside address book. info.book_list holds the top departments,
 * each with an id, a name, sub-departments in children and people in children_mobile. Through
 * ChildrenBean, the tree can nest to any depth.
 */
package com.renrinex.parent.tel.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

/**
 * Reply of Information_TeacherService.GetInsideAddressBook: the organisation tree under
 * info.book_list.
 */
public class InsideTelBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        public List<BookListBean> book_list;

        public static class BookListBean {

            public String id;
            public String org_name;
            public List<ChildrenBean> children;
            public List<ChildrenMobileBean> children_mobile;
        }
    }
}
