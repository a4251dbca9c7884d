/*
 * Orders teacher rows by Letters. Identical values tie, "@" sorts first and "#" last, and all
 * other values use String.compareTo, for example "D" before "E".
 */
package com.renrinex.parent.list.model;

import java.util.Comparator;

public class TeacherPinyinComparator implements Comparator<TeacherSortModel> {
    @Override
    public int compare(TeacherSortModel o1, TeacherSortModel o2) {
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@") || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#") || o2.getLetters().equals("@")) {
            // Example: "#" against "D" and "E" against "@" both return 1 here.
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }
}
