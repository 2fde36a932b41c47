/*
 * Previews one image file whose path arrives in the "fileuri" extra, in a zoomable view with share
 * and delete actions and an optional selection checkbox. Back, either the system button or the
 * back arrow, returns the checkbox state and the file path to the caller with RESULT_OK. Delete
 * goes through confirmDelete's dialog: it removes the media store entry, then the file, and closes
 * the screen once the file is gone. Extras decide whether the checkbox shows, whether it starts
 * checked, and whether the delete row is hidden for the video gallery.
 */
package com.evdadex.share.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.allenxuan.xuanyihuang.xuanimageview.XuanImageView;
import com.evdadex.R;
import com.evdadex.share.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;

public class ImagePriview extends BaseActivity {
    public String filePath;
    public ImageView pri_back;
    public TextView headerText;
    /**
     * Pattern gives an abbreviated month, a two-digit day, the year, two spaces, then 12-hour time
     * with an AM/PM marker.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
    public ImageView share, delete;
    public CheckBox rb_selection;
    public RelativeLayout del_option;
    public LinearLayout relative_ads_background;
    public boolean isVideoGallery = false, isSelected = false, isCheckBoxVisible = false;

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK, so the caller reads "is_selected" to learn the user's
        // final choice and "file_selected" to know which file it applies to.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("is_selected", rb_selection.isChecked());
        returnIntent.putExtra("file_selected", filePath);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public XuanImageView image;

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_priview);

        headerText = (TextView) findViewById(R.id.text_header);
        image = findViewById(R.id.image);
        del_option = findViewById(R.id.del_option);
        delete = findViewById(R.id.delete);
        share = findViewById(R.id.share);
        relative_ads_background = findViewById(R.id.relative_ads_background);
        rb_selection = findViewById(R.id.rb_selection);

        XuanImageView xuanImageView = new XuanImageView(this);
        xuanImageView.setImageResource(R.id.image);
        // 1000 * 60 sets the double-tap scale delay to 60000 ms, i.e. one minute.
        image.setDoubleTapScaleRunnableDelay(1000 * 60);

        Intent i = getIntent();
        if (i != null) {
            filePath = i.getStringExtra("fileuri");

            File f = new File(filePath);
            headerText.setText(f.getName());

            // Missing boolean extras read as false, so the checkbox is hidden and unchecked and
            // delete stays visible unless the caller sets them.
            Bundle extras = i.getExtras();
            isSelected = extras.getBoolean("isSelected");
            isCheckBoxVisible = extras.getBoolean("isCheckBoxVisibility");

            // Hiding the checkbox does not stop it being checked from isSelected, so its state is
            // still returned by onBackPressed.
            if(!isCheckBoxVisible){
                rb_selection.setVisibility(View.GONE);
            }
            if (isSelected) {
                rb_selection.setChecked(true);
            }

            Bundle isVideo = i.getExtras();
            isVideoGallery = isVideo.getBoolean("boolean_videogallery");

        }

        // When opened from the video gallery, the del_option container is hidden; otherwise it is
        // shown.
        if (isVideoGallery) {
            del_option.setVisibility(View.GONE);
        } else {
            del_option.setVisibility(View.VISIBLE);
        }


        pri_back = findViewById(R.id.pri_back);

        // The click listeners are attached only when a path was received, so without one the back
        // arrow, share and delete do nothing.
        if (filePath != null) {
            Picasso.get().load(new File(filePath)).into(image);

            if (filePath != null) {
                Picasso.get().load(new File(filePath)).into(image);
            }

            pri_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares through a FileProvider content URI, so the receiving app gets read
                    // access via a URI instead of a raw file path.
                    shareImage(ImagePriview.this, FileProvider.getUriForFile(ImagePriview.this, "com.example.sharefiles.provider", new File(filePath)));
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteImage(ImagePriview.this, filePath);
                }
            });
        }

    }

    /**
     * Static entry point that forwards to the given activity's confirmDelete, so the dialog
     * belongs to that activity.
     */
    public static void deleteImage(final ImagePriview image, final String imagePath) {
        image.confirmDelete(imagePath);
    }

    public static void shareImage(Activity context, Uri fileUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = "Download this cool app from https://play.google.com/store/apps/details?id=" + context.getPackageName();

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Nothing is removed until the positive button is pressed. The dialog is built with this
     * activity as its context.
     */
    public final void confirmDelete(final String imagePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete_image));
        builder.setMessage(getResources().getString(R.string.photo_delete_msg))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        File fdelete = new File(imagePath);
                        System.out.println("asdf my path is here " + fdelete);

                        // The media store entry is removed before the file itself. The toast and
                        // finish run only once the file no longer exists.
                        boolean delete_status = Utility.deleteMediaEntry(getContentResolver(), new File(imagePath));
                        System.out.println("asdf my path is here01 " + delete_status);
                        // The return value of delete is not read. The exists check below decides
                        // the outcome: if the file remains, the dialog closes but the screen stays
                        // open and no toast appears.
                        fdelete.delete();
                        if (!fdelete.exists()) {
                            Toast.makeText(ImagePriview.this, getResources().getString(R.string.image_delete), Toast.LENGTH_SHORT).show();

                            finish();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only dismisses the dialog; the file and its media store entry
                        // are left untouched.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


}
