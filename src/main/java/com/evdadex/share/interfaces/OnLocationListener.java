package com.evdadex.share.interfaces;

/**
 * Signals whether a location request finished successfully or failed.
 */
public interface OnLocationListener {

    public void onLocationReady();

    public void onLocationFailed();
}
