/*
 * A dialog button listener that first dismisses the dialog and then, according to type, calls the
 * activity's storage, accounts or camera permission request.
 */
package com.lorvirel.sharefiles.activities;

import android.content.DialogInterface;

public class PermissionRequestClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Type 1 requests storage, 2 accounts and 4 camera; any other value only dismisses the
        // dialog.
        if (type == 1) {
            activity.requestStoragePermission();
            return;
        }
        if (type == 2) {
            activity.requestAccountsPermission();
        } else if (type == 4) {
            activity.requestCameraPermission();
        }
    }

    /**
     * Both fields must be set before a click; a null activity with type 1, 2 or 4 throws.
     */
    public BaseActivity activity;
    public int type;
}
