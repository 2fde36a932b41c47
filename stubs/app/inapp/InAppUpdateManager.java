// Stand-in for the engine library's app.inapp.InAppUpdateManager (Play in-app updates are not served):
// the store is never asked, so every check reports that no update is available.
package app.inapp;

import android.app.Activity;

import app.listener.InAppUpdateListener;

public class InAppUpdateManager {

    private InAppUpdateListener listener;

    public InAppUpdateManager(Activity activity) {
    }

    public void setListener(InAppUpdateListener listener) {
        this.listener = listener;
    }

    /** Checks for an update when the screen resumes: there is none here. */
    public void checkUpdateOnResume() {
        if (listener != null) {
            listener.onUpdateNotAvailable();
        }
    }

    /** The user cancelled the update flow (request code 530): no flow is running here. */
    public void handleUpdateCancelled() {
    }
}
