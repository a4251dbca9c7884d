/*
 * Orders EntryModel values by their letters: "@" sorts before everything, "#" sorts after
 * everything, and other letters compare as plain strings.
 */
package com.renrinex.parent.check.model;

import java.util.Comparator;

public class PinyinComparator implements Comparator<EntryModel> {
    @Override
    public int compare(EntryModel o1, EntryModel o2) {
        // getLetters() must not return null for the left argument, since equals is called on it.
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@") || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#") || o2.getLetters().equals("@")) {
            return 1;
        } else {
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }
}
