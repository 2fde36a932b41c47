package com.evdadex.share.interfaces;

/**
 * Signals whether the location settings are on, or the user declined to turn them on.
 */
public interface OnLocationListener {

    public void onLocationSettingsDeclined();

    public void onLocationSettingsReady();
}
