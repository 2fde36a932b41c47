/*
 * Gson-mapped login reply with a success flag, message and user id; success is "0" by default.
 */
package com.lorvirel.sharefiles.beans

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginResponse(

    @Expose
    @SerializedName("success")
    val success: String?="0",

    @Expose
    @SerializedName("message")
    val message: String?=null,

    @Expose
    @SerializedName("user_id") val userId: String? = null

) {
    /**
     * Shows userId under its JSON name, user_id.
     */
    override fun toString(): String {
        return "LoginResponse(success=$success, message=$message, user_id=$userId)"
    }
}
