/*
 * Maps one page entry by name and id to its ad config string, all as raw JSON strings.
 */
package app.campaign.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageConfig {

    @Expose
    @SerializedName("pageName")
    public String pageName;
    @Expose
    @SerializedName("pageId")
    public String pageId;
    @Expose
    @SerializedName("adConfig")
    public String adConfig;
}
