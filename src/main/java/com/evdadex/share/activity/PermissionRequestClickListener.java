/*
 * Dialog button handler that closes the dialog first and then, depending on its type, asks the
 * activity for one permission.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;

public class PermissionRequestClickListener implements DialogInterface.OnClickListener {
  /**
   * Must be non-null for types 1, 2 and 4, since the request is made on it.
   */
  public BaseActivity activity;
  public int type;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // Type 1 requests storage, 2 accounts and 4 camera. Any other value, including 3, only
    // dismisses.
    if (this.type == 1) {
      this.activity.requestStoragePermission();
    } else if (this.type == 2) {
      this.activity.requestAccountsPermission();
    } else {
     if (this.type == 4) {
      this.activity.requestCameraPermission();
     }
    }
  }
}
