/*
 * Pads with a leading zero whenever number / 10 is 0, so 7 becomes "07" and 12 stays "12".
 */
package com.selviro.small.utils;

public class SmallTool {
    public static String get2Number(int number) {
        if (number / 10 == 0) {
            return "0" + number;
        } else {
            return number + "";
        }
    }
}
