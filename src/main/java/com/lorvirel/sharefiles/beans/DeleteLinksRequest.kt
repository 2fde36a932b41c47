/*
 * Request body for deleting links, written to JSON by Gson under each @SerializedName key. App id
 * and device details are read from DataHubConstant and RestUtils when the object is built, so the
 * context passed in is used only there; the caller supplies the user id, download codes and file
 * type.
 */
package com.lorvirel.sharefiles.beans

import android.content.Context
import app.rest.rest_utils.RestUtils
import app.server.v2.DataHubConstant
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class DeleteLinksRequest(
    context: Context?,
    userId: String?,
    downCodes: ArrayList<String>?,
    fileType: String?
) {
    @SerializedName("app_id")
    var appId: String? = DataHubConstant.APP_ID

    @SerializedName("version")
    var version: String? = RestUtils.getVersion(context)

    @SerializedName("dversion")
    var deviceVersion: String? = RestUtils.getDeviceVersion(context)


    /**
     * This and "osversion" both come from getOsVersion, so they hold the same value.
     */
    @SerializedName("os")
    var os: String? = RestUtils.getOsVersion(context)

    @SerializedName("country")
    var country: String? = RestUtils.getCountry(context)

    @SerializedName("screen")
    var screen: String? = RestUtils.getScreen(context)

    @SerializedName("launchcount")
    var launchCount: String? = RestUtils.getLaunchCount()

    @SerializedName("osversion")
    var osVersion: String? = RestUtils.getOsVersion(context)

    @SerializedName("user_id")
    var userId: String? = userId

    /**
     * The whole list is sent under the one key "downCode".
     */
    @SerializedName("downCode")
    var downCodes: ArrayList<String>? = downCodes


    @SerializedName("file_type")
    var fileType: String? = fileType
}
