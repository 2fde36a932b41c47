/*
 * Dialog button listener that always dismisses, and also finishes the activity when type is 1; any
 * other type value only dismisses.
 */
package com.lorvirel.sharefiles.activities;

import android.content.DialogInterface;

public class DismissAndFinishClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (type == 1) {
            activity.finish();
        }
    }

    public BaseActivity activity;
    public int type;
}
