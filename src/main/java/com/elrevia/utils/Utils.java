package com.elrevia.utils;

/**
 * Card-number helpers for the payment screens.
 */
public class Utils {

    /**
     * Keeps only the digits, e.g. "4084 0840 8408 4081" gives "4084084084084081".
     */
    public static String cleanNumber(String number) {
        if (number == null) {
            return "";
        }
        return number.replaceAll("[^0-9]", "");
    }

    /**
     * Groups the digits of text into blocks of groupLen separated by one space. Any other
     * character is dropped first, so formatting an already formatted value gives it back unchanged.
     */
    public static String formatForViewing(String text, int groupLen) {
        String digits = cleanNumber(text);
        if (groupLen <= 0) {
            return digits;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % groupLen == 0) {
                result.append(' ');
            }
            result.append(digits.charAt(i));
        }
        return result.toString();
    }
}
