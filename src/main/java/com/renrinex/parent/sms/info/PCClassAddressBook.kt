/*
 * Orders address-book entries by janeFirst, putting "@" before every other value and "#" after
 * every other value.
 */
package com.renrinex.parent.sms.info

import java.util.Comparator

class PCClassAddressBook : Comparator<ParentsAddressBookBean.InfoBean.OrgListBean> {
    /**
     * 对比方式规则
     *
     * @param o1 对象一
     * @param o2 对象二
     */
    override fun compare(o1: ParentsAddressBookBean.InfoBean.OrgListBean, o2: ParentsAddressBookBean.InfoBean.OrgListBean): Int {
        var o1JaneFirsr = o1.janeFirst
        var o2JaneFirsr = o2.janeFirst
        if (o1JaneFirsr == o2JaneFirsr) {
            return 0
        } else if (o1JaneFirsr == "@" || o2JaneFirsr == "#") {
            return -1
        } else if (o1JaneFirsr == "#" || o2JaneFirsr == "@") {
            return 1
        } else {
            return o1JaneFirsr!!.compareTo(o2JaneFirsr!!)
        }
    }
}
