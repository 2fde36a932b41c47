/*
 * Binds the back image in MyLinksActivity's layout so that a debounced tap calls onBackClicked on
 * the target. unbind clears the target, detaches the listener and may run only once.
 */
package com.lorvirel.sharefiles.ui.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvirel.sharefiles.R;

public final class MyLinksActivity_ViewBinding implements Unbinder {
    public MyLinksActivity target;
    public View backButton;


    @UiThread
    public MyLinksActivity_ViewBinding(final MyLinksActivity target, View source) {
        this.target = target;
        // Throws if R.id.img_back is absent from source.
        backButton = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClicked'");
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });


    }

    @Override
    public void unbind() {
        // A null target means bindings were already cleared, so a repeat call is rejected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        backButton.setOnClickListener(null);
        backButton = null;
    }
}
