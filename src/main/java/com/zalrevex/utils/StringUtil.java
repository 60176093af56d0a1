package com.zalrevex.utils;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern SPECIAL = Pattern.compile("[^A-Za-z0-9\\u4E00-\\u9FA5]");
    private static final Pattern NUMBERS_AND_LETTERS = Pattern.compile("[A-Za-z0-9]+");

    /** The length with each Chinese character counted as two. */
    public static int getStringLengthIncludeChinese(String value) {
        int length = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            length += (c >= '\u4E00' && c <= '\u9FA5') ? 2 : 1;
        }
        return length;
    }

    /** True when value holds a special character: anything but letters, digits and Chinese. */
    public static boolean hasString(String value) {
        return SPECIAL.matcher(value).find();
    }

    public static boolean isNumbersAndLetters(String value) {
        return NUMBERS_AND_LETTERS.matcher(value).matches();
    }
}
