/*
 * Gson data holder whose string fields are filled from or written to JSON keys. Several keys
 * differ from the Kotlin names, such as dversion, app_id, osversion and launchcount, so a rename
 * must keep the SerializedName value. Every field is nullable and stays null when its key is
 * absent.
 */
package com.galrifen.globalshare.beans

import com.google.gson.annotations.SerializedName

class ReceiveRequest {
    @SerializedName("type")
    @JvmField
    var type: String? = null

    @SerializedName("dversion")
    @JvmField
    var dVersion: String? = null

    @SerializedName("screen")
    @JvmField
    var screen: String? = null

    @SerializedName("downCode")
    @JvmField
    var downCode: String? = null

    @SerializedName("identity")
    @JvmField
    var identity: String? = null

    @SerializedName("app_id")
    @JvmField
    var appId: String? = null

    @SerializedName("osversion")
    @JvmField
    var osVersion: String? = null

    @SerializedName("version")
    @JvmField
    var version: String? = null

    @SerializedName("os")
    @JvmField
    var os: String? = null

    @SerializedName("launchcount")
    @JvmField
    var launchCount: String? = null

    @SerializedName("country")
    @JvmField
    var country: String? = null
}
