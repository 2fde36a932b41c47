/*
 * Builds a request body describing the device and the app: screen, country, version, launch count,
 * OS version, a caller-chosen type and the app id.
 */
package app.server.v2;

import android.content.Context;

import app.rest.rest_utils.RestUtils;

import com.google.gson.annotations.SerializedName;

public class InHouseData {
    @SerializedName("screen")
    public String screen = "";
    @SerializedName("country")
    public String country = "";
    @SerializedName("version")
    public String version = "";
    @SerializedName("launchcount")
    public String launchCount = "";
    @SerializedName("osversion")
    public String osVersion = "";
    @SerializedName("type")
    public String type;
    @SerializedName("app_id")
    public String appId = DataHubConstant.APP_ID;

    /**
     * Field initializers run first, so each field briefly holds "" until the RestUtils results
     * overwrite it. appId keeps DataHubConstant.APP_ID, and launchCount is the only value obtained
     * without the context.
     */
    public InHouseData(Context context, String type) {
        this.country = RestUtils.getCountry(context);
        this.screen = RestUtils.getScreen(context);
        this.launchCount = RestUtils.getLaunchCount();
        this.version = RestUtils.getVersion(context);
        this.osVersion = RestUtils.getOsVersion(context);
        this.type = type;
    }
}
