/*
 * Login request body whose fields all start null until the caller sets them; Gson writes each
 * under its @SerializedName key and, by default, leaves out fields that are still null.
 */
package com.lorvirel.sharefiles.beans

import com.google.gson.annotations.SerializedName

class LoginRequest{
    @SerializedName("username")
    var username: String?=null

    @SerializedName("app_id")
    var appId: String?=null

    @SerializedName("version")
    var version: String?=null

    @SerializedName("osversion")
    var osVersion: String?=null

    @SerializedName("country")
    var country: String?=null

    @SerializedName("os")
    var os: String?=null

    @SerializedName("screen")
    var screen: String?=null

    @SerializedName("launchcount")
    var launchCount: String?=null

    @SerializedName("dversion")
    var deviceVersion: String?=null

    @SerializedName("name")
    var name: String?=null
}
