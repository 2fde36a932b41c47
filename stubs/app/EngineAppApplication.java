// Stand-in for the engine library's app.EngineAppApplication (the engine is not in the tree): the
// Application base of the app. It counts app launches for RestUtils.getLaunchCount().
package app;

import android.app.Application;
import android.content.SharedPreferences;

public class EngineAppApplication extends Application {

    /** Number of times the app process has started, this start included. */
    public static int launchCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getSharedPreferences("engine_prefs", MODE_PRIVATE);
        launchCount = preferences.getInt("launch_count", 0) + 1;
        preferences.edit().putInt("launch_count", launchCount).apply();
    }
}
