/*
 * Describes one extra feature tile: id, icon, banner, click type, text, subtext, feature type,
 * iframe and click link. It implements Serializable without a serialVersionUID, so the computed id
 * shifts whenever fields change.
 */
package app.server.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MoreFeature implements Serializable {
    @Expose
    @SerializedName("feature_id")
    public String featureId;

    @Expose
    @SerializedName("feature_icon")
    public String featureIcon;

    @Expose
    @SerializedName("feature_banner")
    public String featureBanner;

    @Expose
    @SerializedName("feature_clicktype")
    public String featureClickType;

    /**
     * Unlike its neighbors, this field keeps the underscore name feature_text; renaming it does
     * not affect the JSON key.
     */
    @Expose
    @SerializedName("feature_text")
    public String feature_text;

    @Expose
    @SerializedName("feature_subtext")
    public String featureSubText;
    @Expose
    @SerializedName("feature_type")
    public String featureType;

    @Expose
    @SerializedName("feature_iframe")
    public String featureIframe;
    @Expose
    @SerializedName("feature_clicklink")
    public String featureClickLink;
}
