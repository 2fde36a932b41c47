// Stand-in for the engine library's app.listener.InAppUpdateListener: result of the store update check.
package app.listener;

public interface InAppUpdateListener {
    void onUpdateAvailable();

    void onUpdateNotAvailable();
}
