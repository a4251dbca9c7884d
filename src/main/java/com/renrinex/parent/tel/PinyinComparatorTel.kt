/*
 * Orders directory entries by janeFirst, with "@" first and "#" last; other values use plain
 * string comparison.
 */
package com.renrinex.parent.tel

import com.renrinex.parent.tel.info.TelDiretoryBean

import java.util.Comparator

/**
 * 比较两个字符串的大小，与compareTo()函数相似
 */
class PinyinComparatorTel : Comparator<TelDiretoryBean.InfoBean.BookListBean> {
    override fun compare(o1: TelDiretoryBean.InfoBean.BookListBean,o2: TelDiretoryBean.InfoBean.BookListBean): Int {
        return if (o1.janeFirst == o2.janeFirst) {
            0
        } else if (o1.janeFirst == "@" || o2.janeFirst == "#") {
            -1
        } else if (o1.janeFirst == "#" || o2.janeFirst == "@") {
            1
        } else {
            // Reached only when neither value is "@" or "#"; a null janeFirst here throws.
            o1.janeFirst!!.compareTo(o2.janeFirst!!);
        }
    }
}
