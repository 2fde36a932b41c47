/*
 * Connects ShareDetailsActivity's back and QR image views to its onBackClicked and onQRImgClicked
 * handlers, using debouncing listeners that drop a click arriving right after another. The
 * constructor looks up both views, failing if either is absent, and keeps them so that unbind can
 * detach the listeners.
 */
package com.lorvirel.sharefiles.ui.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvirel.sharefiles.R;

public final class ShareDetailsActivity_ViewBinding implements Unbinder {
  public ShareDetailsActivity target;

  public View imgBackView;

  public View imgQrView;

  @UiThread
  public ShareDetailsActivity_ViewBinding(final ShareDetailsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClicked'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_qr, "method 'onQRImgClicked'");
    imgQrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQRImgClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // target doubles as the bound flag: null means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgQrView.setOnClickListener(null);
    imgQrView = null;
  }
}
