/*
 * On back-key release, hands the activity's current dialog to the supplied cancel listener; both
 * public fields must be set first.
 */
package com.lorvirel.sharefiles.activities;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class BackKeyCancelListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            cancelListener.onCancel(BaseActivity.getDialog(activity));
        }
        // Returns true for every key, not only back, so the dialog never handles any key itself.
        return true;
    }

    public BaseActivity activity;
    public DialogInterface.OnCancelListener cancelListener;
}
