/*
 * Connects TransferHistoryActivity's clear text view and back image to its onClearButtonClicked
 * and onBackClicked handlers, through debouncing listeners that drop a click arriving right after
 * another. Both views are looked up in the constructor, which fails if either is absent, and they
 * are kept so that unbind can remove the listeners and release them.
 */
package com.lorvirel.sharefiles.ui.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvirel.sharefiles.R;

public final class TransferHistoryActivity_ViewBinding implements Unbinder {
  public TransferHistoryActivity target;

  public View txtClearView;

  public View imgBackView;

  @UiThread
  public TransferHistoryActivity_ViewBinding(final TransferHistoryActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.txt_clear, "method 'onClearButtonClicked'");
    txtClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClicked'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means bindings were already cleared, so unbind can run only once before it
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    txtClearView.setOnClickListener(null);
    txtClearView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
  }
}
