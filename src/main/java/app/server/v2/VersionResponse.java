/*
 * Carries a version-check reply as three Strings: status, app status and message, each left null
 * if its key is missing.
 */
package app.server.v2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionResponse {

    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("app_status")
    public String appStatus;
    @Expose
    @SerializedName("message")
    public String message;
}
