package com.melsatro.utils;

public class StringUtils {

    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty();
    }

    // Digits only, so "3a" and "-1" are not numbers
    public static boolean isNumber(String text) {
        return text != null && text.matches("\\d+");
    }
}
