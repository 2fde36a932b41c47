/*
 * A dialog button listener that closes its dialog whichever button was pressed, and ignores a null
 * dialog.
 */
package com.lorvirel.sharefiles.ui.activities;

import android.content.DialogInterface;

public class DismissOnClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(dialog != null)
        {
            dialog.dismiss();
        }
    }
}
