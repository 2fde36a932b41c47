/*
 * Declares the sharing service's Retrofit endpoints. One multipart upload sends device and app
 * details as separate text parts next to the file part. Four JSON POSTs remove files, list links,
 * log in and receive files. Every path carries engv=3 in its query. Only login is converted into a
 * typed response; the rest return a raw ResponseBody that the caller must parse.
 */
package com.lorvirel.sharefiles.Retrofit

import app.rest.request.DataRequest
import com.galrifen.globalshare.beans.ReceiveRequest
import com.lorvirel.sharefiles.beans.LoginRequest
import com.lorvirel.sharefiles.beans.LoginResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming

interface ApiInterface {

    @Multipart
   @POST("fileupload/upload?engv=3")
    @Streaming
    fun uploadFile(
        @Part("app_id")  app_id: RequestBody ,
        @Part("country")  country: RequestBody ,
        @Part("dversion")  dversion: RequestBody ,
        @Part("identity")  identity: RequestBody ,
        @Part("launchcount")  launchcount: RequestBody ,
        @Part("osversion")  osversion: RequestBody ,
        @Part("screen")  screen: RequestBody ,
        @Part("version")  version: RequestBody ,
        @Part("downCode")  downCode: RequestBody ,
        @Part("user_id")  user_id: RequestBody,
        @Part filetal: MultipartBody.Part
    ): Call<ResponseBody>


    @POST("shareanywhare/removefiles?engv=3")
    fun removeFiles(@Body request: DataRequest) : Call<ResponseBody>

    @POST("shareanywhare/mylinks?engv=3")
    fun getMyLinks(@Body request: DataRequest) : Call<ResponseBody>

    @POST("shareanywhare/login?engv=3")
    fun login(@Body request: LoginRequest) : Call<LoginResponse>

    @POST("shareanywhare/receivefiles?engv=3")
    fun receiveFiles(@Body request: ReceiveRequest) : Call<ResponseBody>

}
