/*
 * Button listener that only dismisses the dialog, skipping the call when it is null.
 */
package com.lorvirel.sharefiles.activities;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
