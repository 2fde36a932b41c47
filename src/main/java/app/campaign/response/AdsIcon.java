/*
 * Describes one icon entry read by Gson from a campaign JSON payload. Every field is a String,
 * including priority and the colours, so any ordering or colour parsing happens wherever these
 * values are used. The @Expose marks only take effect if Gson is built to exclude unexposed
 * fields.
 */
package app.campaign.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdsIcon {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("src")
    public String src;
    @Expose
    @SerializedName("headertext")
    public String headerText;
    @Expose
    @SerializedName("srctext")
    public String srcText;
    @Expose
    @SerializedName("clickurl")
    public String clickUrl;
    @Expose
    @SerializedName("priority")
    public String priority;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("bgcolor")
    public String bgColor;
    @Expose
    @SerializedName("textcolor")
    public String textColor;
    /**
     * Sub type and page id stay raw strings; matching them against pages is left to the code that
     * reads them.
     */
    @Expose
    @SerializedName("subtype")
    public String subType;
    @Expose
    @SerializedName("page_id")
    public String pageId;
}
