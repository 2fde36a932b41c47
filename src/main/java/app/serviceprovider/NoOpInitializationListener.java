/*
 * Receives the completion callback of the Google Mobile Ads initialization and does nothing with
 * the status it is given.
 */
package app.serviceprovider;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Initialization listener that ignores the completion status.
 */
public class NoOpInitializationListener implements OnInitializationCompleteListener {
    @Override
    public void onInitializationComplete(InitializationStatus status) {}
}
