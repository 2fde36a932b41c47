/*
 * Models one ad-configuration record that Gson fills from the JSON keys named in the annotations.
 * It covers prompt texts, colors, links, ad unit ids, social links, launch thresholds, per-item
 * count lists, billing products and ad providers. Every scalar value is kept as a String,
 * including flags, colors and counts, so callers parse each one where it is used and must expect
 * null when a key is missing. Collections start as empty lists so that an absent key still leaves
 * something iterable. Records of this type arrive as the adsResponse list of DataHubResponse.
 */
package app.server.v2;

import app.server.v4.AdsProviders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdsResponse {


    @Expose
    @SerializedName("rate")
    public String rate;
    @Expose
    @SerializedName("prompttext")
    public String promptText;
    @Expose
    @SerializedName("sharetext")
    public String shareText;
    @Expose
    @SerializedName("full")
    public String fullAd;
    @Expose
    @SerializedName("rateapptext")
    public String rateAppText;
    @Expose
    @SerializedName("faq")
    public String faq;
    @Expose
    @SerializedName("textcolor")
    public String textColor;
    @Expose
    @SerializedName("bgcolor")
    public String bgColor;
    @Expose
    @SerializedName("rateurl")
    public String rateUrl;
    @Expose
    @SerializedName("clicklink")
    public String clickLink;
    @Expose
    @SerializedName("shareurl")
    public String shareUrl;
    @Expose
    @SerializedName("moreurl")
    public String moreUrl;

    /**
     * An absent "counts" key keeps this empty list, because Gson starts from the no-argument
     * construction, while an explicit JSON null replaces it with null. Its entries repeat the
     * rate, exit, full and removeads keys found above.
     */
    @Expose
    @SerializedName("counts")
    public ArrayList<NonRepeatCount> nonRepeatCounts = new ArrayList<>();
    /**
     * Entries mirror the single launch_rate, launch_exit, launch_full and launch_removeads fields
     * further down, but arrive as a list of records.
     */
    @Expose
    @SerializedName("launch_counts")
    public ArrayList<LaunchNonRepeatCount> launchNonRepeatCounts = new ArrayList<>();

    @Expose
    @SerializedName("updatetype")
    public String updateType;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("exit")
    public String exit;
    @Expose
    @SerializedName("start_date")
    public String startDate;
    @Expose
    @SerializedName("src")
    public String src;
    @Expose
    @SerializedName("ads_status")
    public String adsStatus;
    @Expose
    @SerializedName("provider_id")
    public String providerId;
    @Expose
    @SerializedName("appurl")
    public String appUrl;

    /**
     * The five etc keys are generic extra slots; nothing in this class gives them a type or a
     * meaning, so each reader decides how to interpret them.
     */
    @Expose
    @SerializedName("etc1")
    public String extra1;
    @Expose
    @SerializedName("etc2")
    public String extra2;
    @Expose
    @SerializedName("etc3")
    public String extra3;
    @Expose
    @SerializedName("etc4")
    public String extra4;
    @Expose
    @SerializedName("etc5")
    public String extra5;
    @Expose
    @SerializedName("ad_id")
    public String adId;
    @Expose
    @SerializedName("headertext")
    public String headerText;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("show_ad_on_exit_prompt")
    public String showAdOnExitPrompt;
    @Expose
    @SerializedName("show_native_ad_on_exit_prompt")
    public String showNativeAdOnExitPrompt;

    @Expose
    @SerializedName("ourapp")
    public String ourApp;
    @Expose
    @SerializedName("removeads")
    public String removeAds;
    /**
     * Ad unit ids come from the server rather than being compiled in, so a missing key leaves null
     * for whichever code requests the ad.
     */
    @Expose
    @SerializedName("admob_banner_id")
    public String admobBannerId;
    @Expose
    @SerializedName("admob_bannerlarge_id")
    public String admobBannerLargeId;
    @Expose
    @SerializedName("admob_bannerrect_id")
    public String admobBannerRectId;
    @Expose
    @SerializedName("admob_full_id")
    public String admobFullId;

    @Expose
    @SerializedName("call_native")
    public String callNative;

    @Expose
    @SerializedName("admob_native_medium_id")
    public String admobNativeMediumId;
    @Expose
    @SerializedName("admob_native_large_id")
    public String admobNativeLargeId;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("websitelink")
    public String websiteLink;
    @Expose
    @SerializedName("ppolicy")
    public String privacyPolicy;
    @Expose
    @SerializedName("tandc")
    public String termsAndConditions;
    @Expose
    @SerializedName("facebook")
    public String facebookUrl;
    @Expose
    @SerializedName("instagram")
    public String instagramUrl;
    @Expose
    @SerializedName("twitter")
    public String twitterUrl;
    @Expose
    @SerializedName("version")
    public String version;
    @Expose
    @SerializedName("app_id")
    public String appId;
    @Expose
    @SerializedName("launch_removeads")
    public String launchRemoveAds;
    @Expose
    @SerializedName("launch_rate")
    public String launchRate;
    @Expose
    @SerializedName("launch_exit")
    public String launchExit;
    @Expose
    @SerializedName("launch_full")
    public String launchFull;
    /**
     * The JSON key is spelled "nevigation"; the Java field may be renamed, but the key string must
     * match what the server sends.
     */
    @Expose
    @SerializedName("nevigation")
    public String navigation;

    /**
     * Entries deserialize into the Serializable Billing type, the same element type that
     * BillingResponseHandler holds.
     */
    @Expose
    @SerializedName("billing")
    public ArrayList<Billing> billing = new ArrayList<>();

    /**
     * Elements use the AdsProviders type from the v4 package, so changes to that class alter how
     * this list parses.
     */
    @Expose
    @SerializedName("providers")
    public List<AdsProviders> providers = new ArrayList<>();
}
