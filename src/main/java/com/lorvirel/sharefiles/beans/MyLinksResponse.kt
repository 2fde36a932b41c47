/*
 * Gson models for a reply that lists links: active ones come under "links" and removed ones under
 * the key "removiedlinks", each as a LinkModel.
 */
package com.lorvirel.sharefiles.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MyLinksResponse(

    @Expose
    @SerializedName("success")
    val success: String? = "0",

    @Expose
    @SerializedName("message")
    val message: String? = null,

    @Expose
    @SerializedName("links")
    val links: ArrayList<LinkModel>? = null,

    @Expose
    @SerializedName("removiedlinks")
    val removedLinks: ArrayList<LinkModel>? = null
) {
    data class LinkModel(
        @Expose
        @SerializedName("links")
        val links: String? = null,

        @Expose
        @SerializedName("expiry_date")
        val expiryDate: String? = null,

        @Expose
        @SerializedName("upload_date")
        val uploadDate: String? = null,

        @Expose
        @SerializedName("downCode")
        val downCode: String? = null,

        @Expose
        @SerializedName("totalFile")
        val totalFile: String? = null,

        @Expose
        @SerializedName("size")
        val size: String? = null,

        var linkRemoved: Boolean? = null
    )

}
