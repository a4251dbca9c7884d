package com.renrinex.parent.repair.info;

import com.renrinex.parent.base.DataBean;

import java.util.List;

/**
 * Device types under info.type_list, shown by their code_name.
 */
public class EquipmentTypeBean extends DataBean {

    public InfoBean info;

    public static class InfoBean {

        public List<TypeListBean> type_list;

        public static class TypeListBean {

            public String code_name;
        }
    }
}
