/*
 * Shows the details of one shared item: its download code, a live countdown to expiry, and a QR
 * code for the share link. The item arrives as a JSON array string in the launching intent, and
 * only the first element is used. onCreate parses that element and fills the fields that the
 * share, copy and QR handlers read later. The countdown timer started in onCreate is cancelled in
 * onDestroy. Copying the code to the clipboard is reachable from both the copy button and a long
 * press on the code text.
 */
package com.lorvirel.sharefiles.ui.activities

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidmads.library.qrgenearator.QRGEncoder

import butterknife.ButterKnife

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.SendResponse
import com.lorvirel.sharefiles.utils.Utility

class ShareDetailsActivity : BaseActivity(), View.OnClickListener {

    private var clipboardManager: ClipboardManager? = null
    private var clipData: ClipData? = null
    private var copyCodeButton: ImageView? = null
    /**
     * Set in onCreate and read by the share click handler; stays empty when the response list is
     * empty or its first element is null.
     */
    private var shareLink: String = ""
    private var isFromMyLinks: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * True from the first tick until onFinish; onDestroy uses it to decide whether to cancel the
     * timer.
     */
    private var timerActive: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_details)

        ButterKnife.bind(this)


        val adsBanner = findViewById<LinearLayout>(R.id.adsbanner)
        adsBanner.addView(bannerAdView)

        setToolbarTitle(getString(R.string.share))
        clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val qrImage = findViewById<ImageView>(R.id.imgQRCode)
        val shareLayout = findViewById<RelativeLayout>(R.id.tv_share)
        val txtCode = findViewById<TextView>(R.id.txtCode)
        val timeView = findViewById<TextView>(R.id.txt_expire_time)


        // Both extras are required; a missing extras bundle throws here, before any view is
        // filled.
        val response = intent!!.extras!!.getString("response")
        isFromMyLinks = intent!!.extras!!.getBoolean("from_my_links")
        copyCodeButton = findViewById(R.id.img_copy_code)
        copyCodeButton!!.setOnClickListener(this)

        // The anonymous TypeToken keeps the generic element type, so Gson builds SendResponse
        // objects rather than generic maps.
        val listType = object : TypeToken<ArrayList<SendResponse>>() {

        }.type

        var sendResponseList: ArrayList<SendResponse>? = null
        var sendResponse: SendResponse? = null
        sendResponseList = Gson().fromJson(response, listType)


        // When the list is null or empty, the code, the timer and the QR image are left unset, and
        // tapping share only shows a toast.
        if (sendResponseList != null && sendResponseList.isNotEmpty()) {
            sendResponse = sendResponseList[0]

            if (sendResponse != null) {
                txtCode.text = sendResponse.downCode

                if (!TextUtils.isEmpty(sendResponse.expireTime)) {
                    // expireTime is read as milliseconds; a non-numeric value makes toLong throw
                    // here.
                    timeView.text = Utility.formatHms(sendResponse.expireTime!!.toLong())
                    // Ticks every 1000 ms, so an expireTime of "90000" redraws the label once per
                    // second for about 90 seconds and then shows "0 sec".
                    countDownTimer = object : CountDownTimer(sendResponse.expireTime!!.toLong(), 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            timerActive = true
                            timeView.text = Utility.formatHms(millisUntilFinished)
                        }

                        override fun onFinish() {
                            timerActive = false
                            timeView.text = "0 sec"
                        }
                    }.start()
                }

                // Links opened from the user's list already hold the full link in imgUrl;
                // otherwise the code is appended, so imgUrl "u" and downCode "c" give "u/c".
                shareLink = if (isFromMyLinks) {
                    sendResponse.imgUrl!!

                } else {
                    sendResponse.imgUrl + "/" + sendResponse.downCode
                }

                val qrgEncoder = QRGEncoder(shareLink, null, "TEXT_TYPE", 400)
                qrgEncoder.setColorBlack(Color.BLACK)
                qrgEncoder.setColorWhite(Color.WHITE)
                qrImage.setImageBitmap(qrgEncoder.bitmap)
            }
        }

        // The message is built at click time, so it carries whatever remaining time the label
        // shows at that moment.
        shareLayout.setOnClickListener {
            try {
                if (sendResponse != null) {

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.click_link_to_download) + "\n\n" + shareLink + "\n\n" + getString(R.string.expires_in) + " " + timeView.text.toString() + "\n\n" + getString(
                            R.string.code_text
                        ) + " " + txtCode.text.toString()
                    )
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_link)))

                } else {
                    Toast.makeText(
                        this@ShareDetailsActivity,
                        getString(R.string.share_link_not_available),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // Returning true consumes the long press, so no regular click fires after it.
        txtCode.setOnLongClickListener {
            copyCodeToClipboard()

            true
        }
    }


    override fun onDestroy() {
        // Cancelling stops onTick from updating views of a destroyed activity.
        if (countDownTimer != null && timerActive) {
            countDownTimer!!.cancel()
        }
        super.onDestroy()
    }

    private fun copyCodeToClipboard() {
        val txtCode = findViewById<TextView>(R.id.txtCode)
        val message = txtCode.text.toString()
        // The label "text" is only a description attached to the clip; the pasted content is the
        // code itself.
        clipData = ClipData.newPlainText("text", message)
        clipboardManager!!.setPrimaryClip(clipData!!)

        // Toast shown on successful copying to the clipboard
        Toast.makeText(this, getString(R.string.code_copied), Toast.LENGTH_SHORT).show()
    }


    fun onBackClicked() {
        finish()
    }


    /**
     * Only the copy button registers this activity as its click listener, so only that id is
     * handled.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.img_copy_code -> {
                // Copies the code to the clipboard
                copyCodeToClipboard()

            }
        }
    }

    /**
     * Shows the already generated QR bitmap full screen in a translucent dialog, and does not
     * encode the link a second time.
     */
    fun onQRImgClicked() {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        // The content view is passed only so the inflated layout gets proper layout params;
        // attachToRoot is false, so nothing is added to it.
        val container = findViewById<ViewGroup>(android.R.id.content)
        val views =
            LayoutInflater.from(dialog.context).inflate(R.layout.dialog_qr_code, container, false)
        val imgQR = views.findViewById<ImageView>(R.id.imgQR)

        val qrImage = findViewById<ImageView>(R.id.imgQRCode)
        // Returns without showing the dialog when the QR view holds no bitmap, as when no response
        // item was available.
        val qrImgDrawable: BitmapDrawable = qrImage.drawable as? BitmapDrawable ?: return


        imgQR.setImageBitmap(qrImgDrawable.bitmap)

        dialog.setContentView(views)
        dialog.show()

    }
}
