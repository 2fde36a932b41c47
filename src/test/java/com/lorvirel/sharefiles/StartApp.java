/*
 * Resolves the launcher activity through the package manager, then builds each started activity in
 * turn from its Intent until none is pending, keeping every instance. Afterwards, for each screen
 * that did not finish, it prints the texts of the shown view tree and renders the decor view into
 * a PNG. NATIVE graphics mode makes drawing produce real pixels. The qualifiers fix a 360 by 640
 * dp screen at xhdpi, which is twice as many pixels each way.
 */
package com.lorvirel.sharefiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (not a test, it asserts nothing; surefire's default run skips it):
 * starts the launcher activity as the Android launcher would and follows every activity it starts. Each
 * screen that stays (bottom to top; on a first start the profile setup opens over the dashboard) is printed
 * with its class and visible texts and saved as target/start-ScreenName.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match for MAIN with the LAUNCHER category in this package is taken as the
        // start screen; with no match, get(0) throws.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        List<Activity> staying = new ArrayList<>();
        Intent next = launch;
        // getNextStartedActivity removes the Intent it returns, so each started screen is built
        // once and the loop ends when nothing more was started.
        while (next != null) {
            System.out.println("START: started " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup takes the activity through create, start and resume until it is visible; the
            // idle then runs what those steps posted, which may start the next screen.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            staying.add(controller.get());
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        for (Activity screen : staying) {
            // Screens that finished themselves were only steps on the way and are neither printed
            // nor saved.
            if (screen.isFinishing()) {
                continue;
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("START: screen " + screen.getClass().getName());
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            for (String text : texts) {
                System.out.println("START: text " + text);
            }
            // The bitmap takes the decor view's laid-out size; a width or height of zero would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("START: picture " + png.getAbsolutePath());
        }
    }

    /**
     * Walks depth first in child order. A view that is not shown hides its whole subtree. Only
     * non-empty texts of TextView and its subclasses, such as Button, are collected.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
