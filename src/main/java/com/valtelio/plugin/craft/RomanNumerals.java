package com.valtelio.plugin.craft;

/** Roman numerals for compression tier labels. */
public final class RomanNumerals {

    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    private RomanNumerals() {
    }

    /**
     * For example 4 gives "IV" and 128 gives "CXXVIII". Roman numerals have no zero or negatives,
     * so 0 or less is returned as plain digits, e.g. "0" or "-1".
     */
    public static String toRoman(int number) {
        if (number <= 0) {
            return String.valueOf(number);
        }
        StringBuilder roman = new StringBuilder();
        int remaining = number;
        for (int i = 0; i < VALUES.length; i++) {
            while (remaining >= VALUES[i]) {
                roman.append(SYMBOLS[i]);
                remaining -= VALUES[i];
            }
        }
        return roman.toString();
    }
}
