/*
 * Top-level campaign reply that Gson fills from JSON, tying together redirections, icons, page
 * configs and the features block. The collections and features start as empty objects, so a key
 * missing from the JSON leaves them non-null instead of null.
 */
package app.campaign.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CampaignResponse {

    @SerializedName("isStatic")
    public String isStatic;
    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName("message")
    public String message;
    /**
     * JSON key "response" maps to this list, so renaming the field does not change which key is
     * read.
     */
    @Expose
    @SerializedName("response")
    public List<Redirection> redirections = new ArrayList<>();
    @Expose
    @SerializedName("icons")
    public List<AdsIcon> icons = new ArrayList<>();
    @Expose
    @SerializedName("pageconfig")
    public List<PageConfig> pageConfigs = new ArrayList<>();
    @Expose
    @SerializedName("features")
    public NotificationTime features = new NotificationTime();
}
