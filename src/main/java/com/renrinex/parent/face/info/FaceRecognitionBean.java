/*
 * Plain data holder: info wraps a list of face records, each with id, student, group, image, time
 * and status strings and an untyped uid.
 */
package com.renrinex.parent.face.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

public class FaceRecognitionBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {
        public List<FaceListBean> face_list;

        public static class FaceListBean {
            public String face_id;
            public Object uid;
            public String stu_id;
            public String groupId;
            public String face_img;
            public String add_time;
            public String statu;
        }
    }
}
