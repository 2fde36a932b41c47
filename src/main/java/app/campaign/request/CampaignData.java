/*
 * Holds app and device details as plain strings for Gson, where each field is written under the
 * lowercase JSON key named in its @SerializedName rather than under the Java field name.
 */
package app.campaign.request;

import com.google.gson.annotations.SerializedName;

public class CampaignData {

    @SerializedName("screen")
    public String screen;
    @SerializedName("app_id")
    public String appId;
    @SerializedName("version")
    public String version;
    @SerializedName("osversion")
    public String osVersion;
    @SerializedName("dversion")
    public String dVersion;
    @SerializedName("country")
    public String country;
    /**
     * Launch count is kept as a String, so callers format the number themselves before setting it.
     */
    @SerializedName("launchcount")
    public String launchCount;
    @SerializedName("unique_id")
    public String uniqueId;

}
