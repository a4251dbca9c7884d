/*
 * Holds the parsed reply of the outside address book, which is two levels deep. info.book_list
 * holds groups with group_id and group_name, and each group's own book_list holds people with
 * psn_name and mobile_no. The same key, book_list, names both levels.
 */
package com.renrinex.parent.tel.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

/**
 * Reply of Information_TeacherService.GetOutsideAddressBook: groups under info.book_list, each with
 * its own book_list of people.
 */
public class OutTelBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        public List<BookListBean> book_list;

        public static class BookListBean {

            public String group_id;
            public String group_name;
            public List<PersonBean> book_list;

            public static class PersonBean {

                public String psn_name;
                public String mobile_no;
            }
        }
    }
}
