/*
 * Callback with one method for cancelling and one for accepting.
 */
package com.evdadex.share.interfaces;

public interface DialogActionListner {

    void onCancel();

    void onAccept();
}
