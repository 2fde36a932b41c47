package com.lorvirel.sharefiles.ui.activities

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText

import com.galrifen.globalshare.beans.ReceiveRequest
import com.google.gson.Gson
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.Retrofit.ApiClient
import com.lorvirel.sharefiles.Retrofit.ApiConstants
import com.lorvirel.sharefiles.Retrofit.ApiInterface
import com.lorvirel.sharefiles.activities.ShowReceivedFileActivity
import com.lorvirel.sharefiles.beans.ReceiveResponse
import com.lorvirel.sharefiles.utils.RestUtils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The receive choice's code button: asks the server for the files of the typed code and opens
 * ShowReceivedFileActivity with the reply as "received_file_data". All fields must be set before a
 * click.
 */
class ReceiveCodeClickListener : View.OnClickListener {
    lateinit var dialog: Dialog
    lateinit var activity: DashboardActivity
    lateinit var codeText: EditText

    override fun onClick(view: View) {
        val code = codeText.text.toString().trim()
        if (code.isEmpty()) {
            activity.showToast(R.string.please_enter_code)
            return
        }
        // The device fields carry what the upload sends in its parts of the same names.
        val request = ReceiveRequest()
        request.downCode = code
        request.appId = ApiConstants.getAppId()
        request.country = RestUtils.getSimCountryIso2(activity)
        request.dVersion = RestUtils.getDeviceName(activity)
        request.identity = ApiConstants.getSecretKey()
        request.launchCount = ApiConstants.getOsType()
        request.osVersion = RestUtils.getSdkVersion(activity)
        request.screen = RestUtils.getDensityBucket(activity)
        request.version = ApiConstants.getAppType()
        request.os = ApiConstants.OS
        activity.showProgressDialog()
        ApiClient.getClient().create(ApiInterface::class.java).receiveFiles(request).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                activity.dismissProgressDialog()
                val data = response.body()?.string()
                // success 1 lists the code's files; 0 is an unknown or expired code.
                if (data != null && Gson().fromJson(data, ReceiveResponse::class.java).success == 1) {
                    activity.startActivity(Intent(activity, ShowReceivedFileActivity::class.java).putExtra("received_file_data", data))
                    dialog.dismiss()
                } else {
                    activity.showToast(R.string.invalid_code)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                activity.dismissProgressDialog()
                activity.showNoInternetDialog(null)
            }
        })
    }
}
