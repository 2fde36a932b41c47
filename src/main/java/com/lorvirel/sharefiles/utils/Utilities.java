/*
 * Does arithmetic for display: scaling a value against a height, a whole-number percentage and a
 * minutes-and-seconds duration string.
 */
package com.lorvirel.sharefiles.utils;

public class Utilities {


    /**
     * The int cast applies before the multiply: value 50 with maxMenuHeight 2500 gives 0.5 * 2 =
     * 1.0, then 1 * 1000 = 1000.
     */
    public int scaleValue(int value, int maxMenuHeight) {
        double valDec = value / 100.0;
        // maxMenuHeight is reduced in whole thousands
        double scaledval = valDec * (maxMenuHeight / 1000);
        return (int) scaledval * 1000;

    }





    /**
     * Both are cut to whole thousands once total reaches 1000: n 1500 and total 4000 become 1 and
     * 4, giving 25.
     */
    public int getPercentage(long n, long total) {
        Double percentage = 0.0;

        if (total >= 1000) {
            n = (int)(n/1000);
            total = (int)(total/1000);
        }


        percentage = (double) n / total * 100;

        return percentage.intValue();
    }

    /**
     * Hours appear only when nonzero and minutes are not padded: 3,725,000 ms gives 1 h, 2 min and
     * 5 s, so "1:2:05".
     */
    public String formatDuration(long duration) {
        int hours = (int) (duration / 3600000);
        duration = duration % 3600000;
        int minutes = (int) duration / 60000;
        duration = duration % 60000;
        int seconds = (int) (duration / 1000);
        String time = "";
        if (hours > 0) {
            time += hours + ":";
        }
        time += minutes + ":";
        time += seconds < 10 ? "0" + seconds : "" + seconds;
        return time;
    }
}
