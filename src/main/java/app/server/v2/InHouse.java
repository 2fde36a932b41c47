/*
 * Describes one in-house campaign item: its type, source, click link, campaign type and raw HTML,
 * each a String left null when the JSON omits it.
 */
package app.server.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InHouse {


    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("src")
    public String src;

    @Expose
    @SerializedName("clicklink")
    public String clickLink;

    @Expose
    @SerializedName("campType")
    public String campType;

    @Expose
    @SerializedName("html")
    public String html;

}
