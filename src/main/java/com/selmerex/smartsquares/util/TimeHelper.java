/*
 * Formats milliseconds as zero-padded mm:ss. Minutes wrap at 60, so 3725000 ms gives 3725 s, which
 * is 62 min 5 s, and the method returns "02:05".
 */
package com.selmerex.smartsquares.util;

public class TimeHelper
{

    public static String formatTime(long elapsedTime) {

        long sec = elapsedTime / 1000;
        long min = sec / 60;

        sec %= 60;
        min %= 60;

        String secString = "" + sec;
        String minString = "" + min;

        if( secString.length() < 2 ) secString = "0" + secString;
        if( minString.length() < 2 ) minString = "0" + minString;

        return minString + ":" + secString;
    }
}
