/*
 * Orders models by their letters string: "@" sorts before everything, "#" sorts after everything,
 * and any other letters use plain String.compareTo.
 */
package com.renrinex.parent.inout.model;

import java.util.Comparator;

public class PinyinComparator implements Comparator<InOutTodayModel> {

    @Override
    public int compare(InOutTodayModel o1, InOutTodayModel o2) {
        //按首字母排序，"@" 排在最前，"#" 排在最后
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@")
                || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#")
                || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }
}
