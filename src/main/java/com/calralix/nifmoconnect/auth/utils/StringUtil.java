/*
 * String helpers: joining an array with a delimiter, and comparing dotted version strings number
 * by number.
 */
package com.calralix.nifmoconnect.auth.utils;

public class StringUtil {

    /**
     * A null array gives "", an empty array gives "", and {"a","b"} with "," gives "a,b". A null
     * element is appended as "null".
     */
    public static String join(String[] strings, String delim) {
        if (strings == null) {
            return "";
        }
        StringBuilder joinedString = new StringBuilder();
        boolean first = true;
        for (String s : strings) {
            if (first) {
                first = false;
            } else {
                joinedString.append(delim);
            }
            joinedString.append(s);
        }
        return joinedString.toString();
    }

    /**
     * バージョン文字列を比較します。
     * 同値なら0、versionA < versionBなら-1、versionA > versionBなら1を返します。
     */
    public static int compareVersionString(final String versionA, final String versionB) {

        String[] splitVersionA = versionA.split("\\.");
        String[] splitVersionB = versionB.split("\\.");

        int lengthA = splitVersionA.length;
        int lengthB = splitVersionB.length;

        int loopMax = Math.max(lengthA, lengthB);

        // Loops to the longer length so extra trailing parts such as "1.0.1" vs "1.0" still decide
        // the result.
        for (int loop = 0; loop < loopMax; loop++) {

            int intA = 0;
            int intB = 0;

            if (loop < lengthA) {
                try {
                    intA = Integer.parseInt(splitVersionA[loop]);
                } catch (NumberFormatException e) {
                    // 数値でなければ0として扱う
                }
            }
            if (loop < lengthB) {
                try {
                    intB = Integer.parseInt(splitVersionB[loop]);
                } catch (NumberFormatException e) {
                    // 数値でなければ0として扱う
                }
            }

            if (intA < intB) {
                return -1;
            } else if (intA > intB) {
                return 1;
            }
        }

        return 0;
    }
}
