/*
 * Carries cross-promotion settings as Strings: campaign name, navigation count, exit and start
 * switches, start day, image and click link. Only packageName lacks @Expose, so a Gson configured
 * to require that annotation neither reads nor writes it.
 */
package app.server.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataHubCP {
    @SerializedName("package_name")
    public String packageName;

    @Expose
    @SerializedName("cpname")
    public String cpName;

    @Expose
    @SerializedName("navigation_count")
    public String navigationCount;

    @Expose
    @SerializedName("is_exit")
    public String isExit;

    @Expose
    @SerializedName("is_start")
    public String isStart;

    @Expose
    @SerializedName("startday")
    public String startDay;

    @Expose
    @SerializedName("camp_img")
    public String campImg;

    @Expose
    @SerializedName("camp_click_link")
    public String campClickLink;
}
