/*
 * Request body asking for a user's links, written by Gson under each @SerializedName key. App id
 * and device details are read from DataHubConstant and RestUtils at construction, and the caller
 * passes only the user id.
 */
package com.lorvirel.sharefiles.beans

import android.content.Context
import app.rest.rest_utils.RestUtils
import app.server.v2.DataHubConstant
import com.google.gson.annotations.SerializedName

class MyLinksRequest(context: Context?,userId:String?){
    @SerializedName("app_id")
    var appId: String? = DataHubConstant.APP_ID

    @SerializedName("version")
    var version: String? = RestUtils.getVersion(context)

    @SerializedName("dversion")
    var deviceVersion: String? = RestUtils.getDeviceVersion(context)

    /**
     * Unlike the delete request, no separate "os" field is sent.
     */
    @SerializedName("osversion")
    var osVersion: String? = RestUtils.getOsVersion(context)

    @SerializedName("country")
    var country: String? = RestUtils.getCountry(context)

    @SerializedName("screen")
    var screen: String? = RestUtils.getScreen(context)

    @SerializedName("launchcount")
    var launchCount: String? = RestUtils.getLaunchCount()

    @SerializedName("user_id")
    var userId: String? = userId
}
