package com.quanotra.micor.component;

import java.util.Comparator;

/**
 * Compare pinyin to sort SortModel.
 *
 */
public class PinyinComparator implements Comparator<SortModel> {
    /**
     * "@" sorts before everything and "#" after everything; other first chars compare as strings.
     * Two items with the same first char, "@" and "#" too, are equal.
     */
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getFirstChar().equals(o2.getFirstChar())) {
            return 0;
        } else if (o1.getFirstChar().equals("@")
                || o2.getFirstChar().equals("#")) {
            return -1;
        } else if (o1.getFirstChar().equals("#")
                || o2.getFirstChar().equals("@")) {
            return 1;
        } else {
            return o1.getFirstChar().compareTo(o2.getFirstChar());
        }
    }

}
