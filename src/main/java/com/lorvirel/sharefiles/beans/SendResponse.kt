/*
 * Gson model of a send reply: an Int success flag and message, plus the download code, URL,
 * extension and expiry time, each a nullable string.
 */
package com.lorvirel.sharefiles.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendResponse {
    @SerializedName("success")
    @Expose
    var success = 0

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("downCode")
    @Expose
    var downCode: String? = null

    @SerializedName("imgurl")
    @Expose
    var imgUrl: String? = null

    @SerializedName("extension")
    @Expose
    var extension: String? = null

    @SerializedName("expire_time")
    @Expose
    var expireTime: String? = null

}
