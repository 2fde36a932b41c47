/*
 * Lets the user edit a display name and profile picture, both kept in preferences. onCreate fills
 * the form from AppPreference. The picture button passes a storage permission check, then opens a
 * dialog offering remove, gallery or camera. Gallery and camera results come back through
 * onActivityResult, which turns each into a 180x180 bitmap held in selectedBitmap and shown in
 * iv_profile. Save writes the name, plus the encoded bitmap when one was picked, to two
 * AppPreference classes and ProfileDB, then finishes; remove clears the stored image paths at
 * once, without Save.
 */
package com.lorvirel.sharefiles.ui.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.preference.AppPreference
import com.lorvirel.sharefiles.utils.Utility

import kotlinx.android.synthetic.main.activity_edit_profile.*

import java.io.File
import java.io.IOException

/**
 * Acts as click listener for its own Save, Cancel and picture buttons; the dialog rows get their
 * own anonymous listeners.
 */
class EditProfileActivity : BaseActivity(), View.OnClickListener {

    /**
     * Request codes for the permission request and the three startActivityForResult calls;
     * onRequestPermissionsResult and onActivityResult branch on these values.
     */
    private val storagePermissionRequest = 101
    private val cameraRequest = 102
    private val galleryRequest = 103
    private val cameraFileRequest = 104
    /**
     * Picture picked in this session, reused across picks; it stays null until a pick succeeds and
     * is persisted only when Save is tapped.
     */
    private var selectedBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // Makes the window full width but only as tall as its content, so the activity is sized
        // like a dialog.
        this.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        btn_save.setOnClickListener(this)
        img_edit_gallery.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        val userName=AppPreference.getInstance(this).username
        if (userName!=null){
            edit_username?.setText(userName)
        }
        val img=AppPreference.getInstance(this).profilePath
        if (!TextUtils.isEmpty(img)){
            // Any stored value containing "http" anywhere is loaded from the network by Picasso
            // with ic_login as placeholder; any other non-empty value goes to decodeBitmap, which
            // reads the string the Save path stores.
            if (img!!.contains("http")){
                Picasso.get().load(img).placeholder(R.drawable.ic_login).into(iv_profile)
            }else{
                iv_profile?.setImageBitmap(decodeBitmap(img))
            }

        }
        else
            iv_profile?.setImageDrawable(resources.getDrawable(R.drawable.ic_login, theme))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The `!!` means a null view throws; all three ids handled here are the ones registered in
     * onCreate.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btn_save -> {
                val userName = edit_username.text.toString()
                // Result 101 is set on every Save tap, including an empty name that keeps the
                // activity open.
                setResult(101)
                // Only a zero-length name is rejected; a name of spaces passes and is saved as
                // typed.
                if (userName.length==0) {
                    Toast.makeText(this, getString(R.string.please_enter_name), Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, getString(R.string.saved_successfully), Toast.LENGTH_LONG).show()
                    AppPreference.getInstance(this).username = edit_username.text.toString()
                    com.evdadex.share.util.AppPreference.getInstance(this).userName=edit_username.text.toString()
                    // The image is written only when a new picture was picked, so saving a name
                    // alone keeps the old stored image.
                    if (selectedBitmap!=null){
                        AppPreference.getInstance(this).profilePath=encodeBitmapToBase64(selectedBitmap!!)
                        com.evdadex.share.util.AppPreference.getInstance(this).userImagePath=encodeBitmapToBase64(selectedBitmap!!)
                        com.evdadex.share.util.ProfileDB(this).saveProfileBitmap(selectedBitmap!!)
                    }

                    finish()
                }
            }
            R.id.img_edit_gallery -> {
                checkWritePermission()
            }
            R.id.btn_cancel -> {
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == storagePermissionRequest) {
            if (grantResults.isNotEmpty()) {
                // Only the first grant result is read; a denial does nothing, and the user must
                // tap the picture button again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showProfilePicDialog(this)
                }
            }
        }
    }

    /**
     * Entry point for the picture button; the dialog opens either now, or later from
     * onRequestPermissionsResult once the storage permission is granted.
     */
    fun checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), storagePermissionRequest)
        } else {
            showProfilePicDialog(this)
        }
    }

    /**
     * Returns myImage.png inside a folder named after the package at the external storage root,
     * creating that folder if needed. openCamera and the cameraFileRequest result both call this,
     * so the capture is written and read at the same path and each new capture overwrites the
     * last.
     */
    private fun getImageFile(context: Context): File {
        val photo = File(Environment.getExternalStorageDirectory(), context.packageName)
        if (!photo.exists()) {
            photo.mkdir()
        }
        return File(photo, "myImage.png")
    }

    /**
     * Builds a centered, full-width, title-less dialog with a transparent background; each of the
     * three rows dismisses it after doing its work.
     */
    private fun showProfilePicDialog(context: Context) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogWindow = dialog.window!!
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.dialog_profile_pic, null, false)
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.setContentView(view)
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogWindow.setBackgroundDrawableResource(R.drawable.transparent)
        dialogWindow.setGravity(Gravity.CENTER)
        val rl_remove_photo = dialog.findViewById<RelativeLayout>(R.id.rl_remove_photo)
        val rl_gallery = dialog.findViewById<RelativeLayout>(R.id.rl_gallery)
        val rl_camera = dialog.findViewById<RelativeLayout>(R.id.rl_camera)
        rl_remove_photo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                iv_profile?.setImageDrawable(resources.getDrawable(R.drawable.ic_login_blue, theme))
                selectedBitmap=null
                // Removal is persisted at once by writing empty paths to both preference stores,
                // so the next onCreate takes the isEmpty branch and shows ic_login.
                AppPreference.getInstance(this@EditProfileActivity).profilePath=""
                com.evdadex.share.util.AppPreference.getInstance(this@EditProfileActivity).userImagePath=""
                dialog.dismiss()
            }
        })
        rl_gallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openGallery()
                dialog.dismiss()
            }
        })
        rl_camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startCameraCapture()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Adds a 3-pixel white border to iv_profile; called after each successful pick.
     */
    fun setProfileBorder() {
        iv_profile.setBorderColor(ContextCompat.getColor(this, android.R.color.white))
        iv_profile.setBorderWidth(3)
    }

    /**
     * Asks a gallery app to pick one image; the chosen content Uri comes back under
     * galleryRequest. Errors starting the intent are ignored.
     */
    private fun openGallery() {
        try {
            val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(intent, galleryRequest)
        } catch (e: Exception) {
        }

    }

    /**
     * Passes a file Uri as EXTRA_OUTPUT so the camera app writes a full-size photo to
     * getImageFile; the result carries no bitmap, and onActivityResult reads the file instead.
     */
    private fun openCamera() {
        try {
            val photoFile = getImageFile(this)
            val uri = Uri.fromFile(photoFile)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(intent, cameraFileRequest)

        } catch (e: Exception) {
        }
    }

    /**
     * Camera permission is checked first: without it the method requests it and returns without
     * opening the camera. With storage permission, API 26 and up use the file-based capture; older
     * versions take the small bitmap the camera returns in the intent extras.
     */
    private fun startCameraCapture() {
        if (!hasCameraPermission()) {
            requestCameraPermission()
            return
        }
        if (hasStoragePermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                openCamera()
            } else {
                try {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    startActivityForResult(intent, cameraRequest)
                } catch (e: Exception) {

                }
            }
        } else
            requestStoragePermission()
    }


    /**
     * Every branch ends by replacing selectedBitmap with a 180x180 image and showing it with a
     * border; any other request code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, leaving any earlier selection in place; angle
        // is only used by the cameraFileRequest branch.
        if (resultCode == Activity.RESULT_OK) {
            var angle = 0
            if (requestCode == galleryRequest) {
                selectedBitmap =getBitmapFromIntent(data!!)
                if (selectedBitmap!=null) {
                    // extractThumbnail scales and center-crops to exactly 180x180 before rotation,
                    // so the rotation below also yields 180x180; for example a 4000x3000 picture
                    // loses a strip from each long side.
                    selectedBitmap = ThumbnailUtils.extractThumbnail(selectedBitmap, 180, 180);
                    var ei: ExifInterface?=null
                    try {
                        // ExifInterface needs a file path, so the gallery Uri is resolved again;
                        // when no path is found, ei stays null.
                        getPathFromIntent(data)?.let { ei = ExifInterface(it) }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // A missing tag or a null ei both yield ORIENTATION_UNDEFINED, which
                    // rotateBitmap returns unchanged.
                    val orientation = ei?.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    ) ?: ExifInterface.ORIENTATION_UNDEFINED
                    // rotateBitmap recycles its input when it rotates, so the pre-rotation bitmap
                    // must not be used after this line.
                    selectedBitmap = rotateBitmap(selectedBitmap!!, orientation)
                    iv_profile.setImageBitmap(selectedBitmap)
                    setProfileBorder()
                }
            } else if (requestCode == cameraFileRequest) {

                val newFile = getImageFile(this)
                val newUri = Uri.fromFile(newFile)
                var bitmap: Bitmap?
                try {
                    // Use ExifInterface to gather image details about Orientation
                    var exif: ExifInterface?
                    exif = ExifInterface(newFile.absolutePath)
                    // When the file has no orientation tag, ORIENTATION_NORMAL is used and angle
                    // stays 0.
                    val orientation = exif!!.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                    // Any other value, including the mirrored orientations, leaves angle at 0.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) angle = 90
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) angle = 180
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) angle = 270
                    println("0440 angle is post:  $angle")
                    // Create a matrix which will rotate the image
                    val matrix = android.graphics.Matrix()
                    // postRotate on a fresh identity matrix is a plain rotation; for
                    // ORIENTATION_ROTATE_90 the 3000x4000 decoded bitmap would become 4000x3000.
                    matrix.postRotate(angle.toFloat())

                    //Obtain new bitmap from the file
                    bitmap = BitmapFactory.decodeFile(newFile.path, null)
                    // decodeFile returns null when the file cannot be decoded, in which case
                    // selectedBitmap keeps its previous value.
                    if (bitmap != null) {
                        // Create a new bitmap which is rotated
                        selectedBitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.width, bitmap.height,
                            matrix, true
                        )

                        if (selectedBitmap != null) {
                            selectedBitmap = ThumbnailUtils.extractThumbnail(selectedBitmap, 180, 180)
                            iv_profile.setImageBitmap(selectedBitmap)
                            setProfileBorder()
                        }
                    }
                } catch (e: IOException) {
                    // IOException comes from reading Exif data of a missing or unreadable file;
                    // OutOfMemoryError can come from decoding or rotating the full-size photo.
                    println("AsyncTaskRunner.onPostExecute Error in setting image $e")
                } catch (e: OutOfMemoryError) {
                    println("AsyncTaskRunner.onPostExecute OOM Error in setting imag")
                }
            } else if (requestCode == cameraRequest) {
                try {
                    val bundle = data!!.extras
                    // Without EXTRA_OUTPUT the camera returns a small bitmap under the "data"
                    // extra; a missing extra or wrong type throws and is only printed.
                    selectedBitmap = bundle!!.get("data") as Bitmap?
                    if (selectedBitmap!=null) {
                        selectedBitmap = ThumbnailUtils.extractThumbnail(selectedBitmap, 180, 180);
                        iv_profile.setImageBitmap(selectedBitmap)
                        setProfileBorder()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Maps each Exif orientation to a matrix that undoes it. NORMAL and unknown values return the
     * same bitmap instance without recycling; otherwise the input is recycled and a new bitmap
     * returned, or null on OutOfMemoryError.
     */
    fun rotateBitmap(bitmap: Bitmap, orientation: Int): Bitmap? {
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_NORMAL -> return bitmap
            // A scale of -1 on x mirrors the image horizontally.
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1F, 1F)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180F)
            // Rotating 180 degrees then mirroring horizontally gives a vertical flip.
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                matrix.setRotate(180F)
                matrix.postScale(-1F, 1F)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90F)
                matrix.postScale(-1F, 1F)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90F)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90F)
                matrix.postScale(-1F, 1F)
            }
            // Rotating by -90 degrees equals rotating 270 degrees clockwise.
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90F)
            else -> return bitmap
        }
        try {
            val bmRotated = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height,
                matrix, true
            )
            // The source is recycled only after createBitmap has returned, so it stays valid when
            // createBitmap throws.
            bitmap.recycle()
            return bmRotated
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Queries the picked Uri for its DATA column, the file path on disk, and decodes that file
     * through getBitmap; returns null when the query gives no cursor.
     */
    fun getBitmapFromIntent(data: Intent): Bitmap? {


        val filePathColumn = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        val contentResolver = contentResolver
        val cursor = contentResolver.query(data!!.data!!, filePathColumn, null, null, null)
        if (cursor != null) {
            // Only the first row is read; a single-item Uri yields one row.
            cursor.moveToFirst()

            val imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[1]))
            cursor.close()
            return getBitmap(imagePath)
        }
        return null
    }

    /**
     * Decodes the file with Utility.decodeSampledBitmap using 128; any exception becomes a null
     * result.
     */
    fun getBitmap(picturePath: String): Bitmap? {
        var options: Bitmap? = null
        try {
            options =
                Utility.decodeSampledBitmap(File(picturePath), 128)

        } catch (e: Exception) {

            options = null
        }

        return options
    }
    /**
     * Runs the same query as getBitmapFromIntent but returns the file path itself, which the
     * gallery branch uses for Exif data.
     */
    private fun getPathFromIntent(data: Intent): String? {


        val filePathColumn = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        val contentResolver = contentResolver
        //this is the gallary selected image
        val cursor = contentResolver.query(data!!.data!!, filePathColumn, null, null, null)
        if (cursor != null) {
            cursor.moveToFirst()

            val columnIndex = cursor.getColumnIndex(filePathColumn[1])
            val imagePath = cursor.getString(columnIndex)
            cursor.close()

            return imagePath
        } else
            return null
    }
}
