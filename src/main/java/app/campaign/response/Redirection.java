package app.campaign.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One redirection entry from the campaign reply's "response" list, read field by field by Gson.
 * Most values are strings, so colours, priority and format are kept as text. Only isLarge is
 * typed, and it stays false when its key is absent.
 */
public class Redirection {

    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("addId")
    public String addId;
    @Expose
    @SerializedName("imageUrl")
    public String imageUrl;
    @Expose
    @SerializedName("clickurl")
    public String clickUrl;
    @Expose
    @SerializedName("format")
    public String format;
    @Expose
    @SerializedName("priority")
    public String priority;
    @Expose
    @SerializedName("button_text")
    public String buttonText;
    /**
     * JSON keys are matched exactly as written, so this field and the button text colour below
     * read "btton_color" and "btton_text_color".
     */
    @Expose
    @SerializedName("btton_color")
    public String buttonColor;
    @Expose
    @SerializedName("header_text")
    public String headerText;
    @Expose
    @SerializedName(value = "header_text_color")
    public String headerTextColor;
    @Expose
    @SerializedName(value = "footer_text")
    public String footerText;
    @Expose
    @SerializedName(value = "footer_text_color")
    public String footerTextColor;
    @Expose
    @SerializedName("btton_text_color")
    public String button_text_color;
    /**
     * A JSON boolean is expected here, and a missing key leaves the primitive at false.
     */
    @Expose
    @SerializedName(value = "is_large")
    public boolean isLarge;
    @Expose
    @SerializedName("pageId")
    public String pageId;
    @Expose
    @SerializedName("layout_bgcolor")
    public String layoutBgColor;


}
