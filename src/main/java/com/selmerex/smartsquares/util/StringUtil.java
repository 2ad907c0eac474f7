/*
 * Returns text.length() + width X characters; for example, "ab" with width 3 gives "XXXXX".
 */
package com.selmerex.smartsquares.util;

public class StringUtil
{

    public static String createTextString(String text, int width) {

        int count = text.length() + width;

        String nStr = "";
        for (int j=0; j<count; j++) {
            nStr = nStr + "X";
        }

        return nStr;
    }
}
