/*
 * Static shortcut that hands text to the shared CharacterParser's getSelling and returns its
 * result.
 */
package com.renrinex.parent.view.sidebar;

import com.renrinex.parent.utils.sort.CharacterParser;

/**
 * 汉字转拼音
 */
public class PinyinUtils {

    public static String getPingYin(String inputString) {
        return CharacterParser.getInstance().getSelling(inputString);
    }
}
