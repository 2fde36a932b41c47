/*
 * Groups seven string values that Gson reads from the "features" object of a campaign reply, each
 * under an upper-case KEY_ name. Absent keys stay null, since no defaults are set.
 */
package app.campaign.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationTime {

    @Expose
    @SerializedName("KEY_RAM")
    public String ram;
    @Expose
    @SerializedName("KEY_TEMP")
    public String temp;
    @Expose
    @SerializedName("KEY_JUNK")
    public String junk;
    @Expose
    @SerializedName("KEY_CACHE")
    public String cache;
    @Expose
    @SerializedName("KEY_STORAGE")
    public String storage;
    @Expose
    @SerializedName("KEY_BATTERY")
    public String battery;
    @Expose
    @SerializedName("KEY_IMAGEDUPLICATE")
    public String imageDuplicate;
}
