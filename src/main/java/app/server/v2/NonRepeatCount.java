/*
 * Holds one entry of the "counts" list, with rate, exit, full-ad and remove-ads values as Strings;
 * fullAd reads the "full" key.
 */
package app.server.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NonRepeatCount {

    @Expose
    @SerializedName("rate")
    public String rate;
    @Expose
    @SerializedName("exit")
    public String exit;
    @Expose
    @SerializedName("full")
    public String fullAd;
    @Expose
    @SerializedName("removeads")
    public String removeAds;
}
