/*
 * Dialog click handler that only dismisses the dialog it receives, and skips a null dialog.
 */
package com.evdadex.share.activity;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (null != dialog)
      dialog.dismiss();
  }
}
