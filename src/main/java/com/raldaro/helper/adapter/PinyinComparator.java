/*
 * Orders contacts by their pinyin key, putting "@" before every other key and "#" after every
 * other key, and comparing the rest with String.compareTo.
 */
package com.raldaro.helper.adapter;

import com.raldaro.helper.bean.SystemContactBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SystemContactBean> {

    public PinyinComparator() {
    }

    @Override
    public int compare(SystemContactBean o1, SystemContactBean o2) {
        // Equal keys, two "@" or two "#" entries included, compare as 0.
        if (o1.getPinyin().equals(o2.getPinyin())) {
            return 0;
        } else if (o1.getPinyin().equals("@")
                || o2.getPinyin().equals("#")) {
            return -1;
        } else if (o1.getPinyin().equals("#")
                || o2.getPinyin().equals("@")) {
            return 1;
        } else {
            // compareTo compares UTF-16 code units, so it is case-sensitive: "Z" sorts before "a".
            return o1.getPinyin().compareTo(o2.getPinyin());
        }
    }

}
