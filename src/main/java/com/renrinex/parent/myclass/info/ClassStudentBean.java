/*
 * Response model for a class's student list: info.student_list holds one entry per student with
 * ids, name, face and avatar image fields, plus the int values statu and face_num.
 */
package com.renrinex.parent.myclass.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class ClassStudentBean extends DataBean {
    public InfoBean info;

    public static class InfoBean {
        public List<StudentListBean> student_list;

        public static class StudentListBean {
            public String id;
            public String student_id;
            public String face_img;
            public String name;
            public String avatar;
            public int statu;
            public int face_num;
            public String name_index;
            public String janeFirst;
        }
    }
}
