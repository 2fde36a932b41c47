/*
 * Gson model of one ad provider entry: each public field takes the JSON value under the key named
 * in its @SerializedName.
 */
package app.server.v4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdsProviders {

    @SerializedName("src")
    @Expose
    public String src;

    @SerializedName("ad_id")
    @Expose
    public String adId;

    @SerializedName("provider_id")
    @Expose
    public String providerId;
    @Expose
    @SerializedName("clicklink")
    public String clickLink;


}
