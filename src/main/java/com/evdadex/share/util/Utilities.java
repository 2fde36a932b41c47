/*
 * Integer helpers for time values in milliseconds: scaling a value by a percentage, finding the
 * progress percentage of a position, and formatting a clock-style duration string.
 */
package com.evdadex.share.util;

public class Utilities {


    public int scaleByPercent(int percent, int value) {
        int result;
        double coef = percent / 100.0;
        // value is cut to whole thousands before scaling, and the product is truncated again:
        // percent 50 and value 2500 give 2 * 0.5 = 1.0, so the result is 1000.
        double doubleValue = (double) (value / 1000) * coef;
        result = ((int) doubleValue) * 1000;
        return result;
    }

    /**
     * Both durations are cut to whole seconds when the total is at least 1000 ms; a shorter total
     * is compared in milliseconds.
     */
    public int getPercent(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = currentDuration;
        long totalSeconds = totalDuration;
        if (totalDuration >= 1000) {
            currentSeconds = (int) (currentDuration / 1000);
            totalSeconds = (int) (totalDuration / 1000);
        }

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        return percentage.intValue();
    }


    public String formatDuration(long duration) {

        int Hours = (int) (duration / (60 * 60 * 1000));
        int Mins = (int) (duration % (60 * 60 * 1000)) / (60 * 1000);
        int Secs = (int) (duration % (60 * 1000)) / (1000);

        // Minutes are not zero-padded: 3725000 ms is 1 hour, 2 minutes and 5 seconds, written
        // 1:2:05.
        return ((Hours > 0 ? Hours + ":" : "") + Mins + ":" + (Secs < 10 ? "0" + Secs : "" + Secs));
    }

}
