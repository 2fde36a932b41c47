/*
 * Holds a game-service entry with show status, icon, link, title and subtitle. Its link key is the
 * capitalized "Link", and Gson matches keys case-sensitively.
 */
package app.server.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataHubGame {
    @Expose
    @SerializedName("show_status")
    public String showStatus;

    @Expose
    @SerializedName("icon")
    public String icon;

    @Expose
    @SerializedName("Link")
    public String link;

    @Expose
    @SerializedName("sub_title")
    public String subTitle;

    @Expose
    @SerializedName("title")
    public String title;
}
