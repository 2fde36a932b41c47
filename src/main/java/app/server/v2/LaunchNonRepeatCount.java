/*
 * Holds one entry of the "launch_counts" list: launch rate, exit, full-ad and remove-ads values,
 * kept as Strings that callers must parse.
 */
package app.server.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LaunchNonRepeatCount {


    @Expose
    @SerializedName("launch_rate")
    public String launchRate;
    @Expose
    @SerializedName("launch_exit")
    public String launchExit;
    @Expose
    @SerializedName("launch_full")
    public String launchFull;
    @Expose
    @SerializedName("launch_removeads")
    public String launchRemoveAds;
}
