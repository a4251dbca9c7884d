/*
 * Response model for one homework entry with its selection choices: info.homework_info holds the
 * homework's text, times, school year, term, course and images, and info.select_list lists
 * courses, each with its classes and is_select flags.
 */
package com.renrinex.parent.myclass.info;

import com.google.gson.annotations.SerializedName;
import com.renrinex.parent.base.DataBean;

import java.util.ArrayList;
import java.util.List;

public class StudentDetailBean extends DataBean {
    public InfoBean info;

    public static class InfoBean {
        public HomeworkInfoBean homework_info;
        public List<SelectListBean> select_list;

        public static class HomeworkInfoBean {
            public String id;
            public String title;
            public String send_time;
            public String start_time_text;
            public String end_time_text;
            public String school_year;
            public String term;
            public String course;
            public String content;
            public String send_to_name;
            public String images;
            /**
             * Starts as an empty list, not null, so readers can iterate it even when the payload
             * has no images_arr.
             */
            public ArrayList<String> images_arr = new ArrayList<>();
        }

        public static class SelectListBean {
            public String id;
            public String course_name;
            public String is_select;
            /**
             * Gson maps the JSON key "class" here, since class is a Java keyword and cannot be a
             * field name.
             */
            @SerializedName("class")
            public List<ClassBean> classX;

            public static class ClassBean {
                public String id;
                public String name;
                public String is_select;
            }
        }
    }
}
