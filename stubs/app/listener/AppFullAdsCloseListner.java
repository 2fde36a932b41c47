// Stand-in for the engine library's app.listener.AppFullAdsCloseListner (spelled this way): told when a
// full-screen ad has closed (or none was shown), so the caller goes on.
package app.listener;

public interface AppFullAdsCloseListner {
    void ce();
}
