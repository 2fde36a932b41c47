/*
 * Shows a full-screen preview of one image file. onCreate reads the file from the launching
 * intent, loads it with Picasso into the zoomable view and wires the back, share and delete
 * buttons. The file arrives either as a MediaData object or as a plain path, and filePath is the
 * shared state that every later action uses. Back, from the key or the back icon, returns
 * RESULT_OK with the selection checkbox state and the same file value the caller sent. Delete asks
 * for confirmation, passes the file to Utility.deleteFileFromMediaStore, deletes it on disk and
 * then closes the screen.
 */
package com.lorvirel.sharefiles.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.allenxuan.xuanyihuang.xuanimageview.XuanImageView
import com.squareup.picasso.Picasso
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.utils.Utility

import java.io.File
import java.io.Serializable

class ImagePreviewActivity : BaseActivity() {

    var image: XuanImageView? = null
    var headerText: TextView? = null
    var delete: ImageView? = null
    var share: ImageView? = null
    var del_option: RelativeLayout? = null
    var filePath: String? = null
    var relative_ads_background: LinearLayout? = null
    var pri_back: ImageView? = null
    /**
     * Read from the boolean_videogallery extra; when true the delete option is hidden.
     */
    var videoGallery: Boolean = false
    var rb_selection: CheckBox? = null
    var selected: Boolean =false
    var checkBoxVisible: Boolean =false
    /**
     * Set only when the intent carries a MediaData; onBackPressed then returns this object instead
     * of the path.
     */
    var mediaData: MediaData?=null

    companion object {
        var requestCode:Int =101
    }

    fun deleteImage(path: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.delete_image))
        builder.setMessage(resources.getString(R.string.photo_delete_msg)).setPositiveButton(resources.getString(R.string.yes)) { dialog, which ->
            val fDelete = File(path)
            System.out.println("asdf my path is here " + fDelete)
            // The Utility.deleteFileFromMediaStore call is part of the printed string, so it runs
            // before File.delete and its result is only logged.
            System.out.println("asdf my path is here01 " + Utility.deleteFileFromMediaStore(contentResolver, File(path)))
            // The boolean result of delete is ignored; the exists check below decides whether the
            // screen closes.
            fDelete.delete()
            // The toast and finish run only once the file no longer exists.
            if (!fDelete.exists()) {
                Toast.makeText(this, resources.getString(R.string.image_delete), Toast.LENGTH_SHORT).show()
                finish()
            }
        }.setNegativeButton(resources.getString(android.R.string.no)) { dialog, which -> dialog.cancel() }

        val d: Dialog = builder.create()
        d.show()


    }

    /**
     * Always ends with RESULT_OK, so the caller gets the checkbox state even when nothing changed;
     * rb_selection must have been found in the layout or this throws.
     */
    override fun onBackPressed() {
        var intent:Intent=Intent()
        intent.putExtra("is_selected", rb_selection!!.isChecked)
        // Hands back the same kind of value the caller sent: the MediaData when there was one,
        // otherwise the path string.
        if(mediaData!=null){
            intent.putExtra("file_selected", mediaData)
        }else{
            intent.putExtra("file_selected", filePath)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_priview)
        headerText = findViewById(R.id.text_header)
        image= findViewById<View>(R.id.image) as? XuanImageView
        del_option= findViewById<View>(R.id.del_option) as? RelativeLayout
        delete= findViewById<View>(R.id.delete) as? ImageView
        share= findViewById<View>(R.id.share) as? ImageView
        relative_ads_background = findViewById<View>(R.id.relative_ads_background) as? LinearLayout
        rb_selection= findViewById<View>(R.id.rb_selection) as? CheckBox
        val imageView = XuanImageView(this)

        imageView.setImageResource(R.id.image)

        image!!.doubleTapScaleRunnableDelay = 60000
        if (intent!= null){
            // The fileuri key is read first as Serializable so that one key can carry either a
            // MediaData or a String; it is read as a string extra only when that read yields null.
            val serializableExtra: Serializable? =intent.getSerializableExtra("fileuri")
            if(serializableExtra!=null){
                if(serializableExtra is MediaData){
                    mediaData=serializableExtra
                    filePath= mediaData!!.mediaPath
                }else if(serializableExtra is String){
                    filePath=serializableExtra

                }
            }else{
                filePath =intent.getStringExtra("fileuri")

            }
            val file=File(filePath)
            headerText!!.text="Preview"
            // Extras must be present here; a missing boolean key reads as false, so by default the
            // box is unchecked and hidden.
            selected=intent.extras!!.getBoolean("isSelected")
            checkBoxVisible=intent.extras!!.getBoolean("isCheckBoxVisibility")
            if(!checkBoxVisible){
                rb_selection!!.visibility=View.GONE
            }

            if(selected){
                rb_selection!!.isChecked=true
            }

            videoGallery = intent.extras!!.getBoolean("boolean_videogallery")
        }

        if (videoGallery) {
            del_option!!.visibility = View.GONE

        }else{
            del_option!!.visibility = View.VISIBLE
        }
        relative_ads_background!!.addView(bannerAdViewDebug)
        pri_back=findViewById<View>(R.id.pri_back) as ImageView
        // Back, share and delete are wired only when a path was found; without one, none of these
        // buttons gets a listener.
        if (filePath != null) {
            Picasso.get().load(File(filePath)).into(image)

            if (filePath != null) {
                Picasso.get().load(File(filePath)).into(image)
            }

            pri_back!!.setOnClickListener(View.OnClickListener {
                onBackPressed()
            })

            // FileProvider.getUriForFile needs a declared provider with the authority
            // packageName.provider whose paths cover this file, or it throws
            // IllegalArgumentException.
            share!!.setOnClickListener(View.OnClickListener { shareImage(this, FileProvider.getUriForFile(this, "$packageName.provider", File(filePath))) })
            delete!!.setOnClickListener(View.OnClickListener {
                deleteImage(filePath!!)
            })
        }
    }

    /**
     * Sends the image as EXTRA_STREAM together with promotional text built from the package name;
     * the chooser lets the user pick the receiving app.
     */
    fun shareImage(activity: Activity, uri: Uri?) {
        var sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.setType("text/plain")
        var shareBody = "Download this cool app from https://play.google.com/store/apps/details?id=" + activity.getPackageName()
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        sharingIntent.type = "image/*"
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
        activity.startActivity(Intent.createChooser(sharingIntent, "Share Image"))
    }
}
