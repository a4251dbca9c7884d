/*
 * Orders LeaveModel items by their Letters value. Equal letters tie, "@" sorts before any other
 * letter, "#" sorts after any other letter, and the rest compare as plain strings.
 */
package com.renrinex.parent.leave.model;

import java.util.Comparator;

public class PinyinComparator implements Comparator<LeaveModel> {
    @Override
    public int compare(LeaveModel o1, LeaveModel o2) {
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@") || o2.getLetters().equals("#")) {
            // Example: "@" against "A" and "B" against "#" both return -1 here.
            return -1;
        } else if (o1.getLetters().equals("#") || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }
}
