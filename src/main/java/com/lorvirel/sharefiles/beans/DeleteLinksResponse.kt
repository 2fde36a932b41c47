/*
 * Gson-mapped reply to a delete request; success is "0" when built in Kotlin without that
 * argument.
 */
package com.lorvirel.sharefiles.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeleteLinksResponse (

    @Expose
    @SerializedName("success")
    val success: String?="0",

    @Expose
    @SerializedName("message")
    val message: String? = null
) {
    override fun toString(): String {
        return "DeleteLinksResponse(success=$success, message=$message)"
    }
}
