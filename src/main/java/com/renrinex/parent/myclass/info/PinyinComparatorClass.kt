/*
 * Orders student entries by janeFirst, with "@" before every other value and "#" after every other
 * value.
 */
package com.renrinex.parent.myclass.info

class PinyinComparatorClass : Comparator<ClassStudentBean.InfoBean.StudentListBean> {

    override fun compare(o1: ClassStudentBean.InfoBean.StudentListBean, o2: ClassStudentBean.InfoBean.StudentListBean): Int {
        return when {
            // Equal keys tie here first, so two "@" or two "#" values never reach the rules below.
            o1.janeFirst == o2.janeFirst -> 0
            o1.janeFirst == "@" || o2.janeFirst == "#" -> -1
            o1.janeFirst == "#" || o2.janeFirst == "@" -> 1
            else -> o1.janeFirst!!.compareTo(o2.janeFirst!!)
        }
    }
}
