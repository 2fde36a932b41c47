/*
 * Gson model of a receive reply: an Int success flag, a message, and the URL list under imgurl.
 */
package com.lorvirel.sharefiles.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReceiveResponse {
    @SerializedName("success")
    @Expose
    var success = 0

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("imgurl")
    @Expose
    var imgUrls: List<String>? = null

}
