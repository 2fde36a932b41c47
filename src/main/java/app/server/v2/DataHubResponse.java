/*
 * Top-level reply that Gson parses into status, message, an update key, ad records, game service,
 * cross-promotion data and a feature list. Nested objects and lists start non-null, so an absent
 * key still yields an empty DataHubGame, DataHubCP or list rather than null.
 */
package app.server.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DataHubResponse {
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("update_key")
    public String updateKey;
    @Expose
    @SerializedName("adsresponse")
    public List<AdsResponse> adsResponse = new ArrayList<>();
    @Expose
    @SerializedName("gameservice")
    public DataHubGame gameService = new DataHubGame();

    @Expose
    @SerializedName("cp")
    public DataHubCP cpData = new DataHubCP();

    @Expose
    @SerializedName("more_feature")
    public List<MoreFeature> moreFeatures = new ArrayList<>();


}
