/*
 * Dialog click handler that always dismisses the dialog and also finishes the stored activity when
 * type is 1.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;

public class DismissAndFinishClickListener implements DialogInterface.OnClickListener {
  public BaseActivity activity;
  public int type;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (this.type == 1) {
      this.activity.finish();
    }
  }
}
