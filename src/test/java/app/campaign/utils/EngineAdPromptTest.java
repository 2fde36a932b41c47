/*
 * Starts AdPromptActivity under Robolectric with header, footer and icon extras and checks what it
 * shows. A footer of "NA" must hide the subtitle, and a false icon flag must leave the icon
 * invisible rather than gone. The bottom layout must hold exactly one child, a text reading "Ad".
 */
package app.campaign.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pnd.adshandler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The campaign prompt shows its extras, hides "na" texts and carries a banner. */
@RunWith(RobolectricTestRunner.class)
public class EngineAdPromptTest {

    @Test
    public void showsTitleHidesNaSubtitleAndIconAndCarriesBanner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdPromptActivity.class)
                .putExtra("_header", "Try our new app")
                .putExtra("_footer", "NA")
                .putExtra("_is_icon", false);
        // setup() runs create, start and resume, so the views are laid out before they are read.
        ActivityController<AdPromptActivity> controller = Robolectric.buildActivity(AdPromptActivity.class, intent).setup();
        AdPromptActivity prompt = controller.get();

        TextView title = prompt.findViewById(R.id.tv_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Try our new app", title.getText().toString());
        assertEquals(View.GONE, prompt.findViewById(R.id.tv_subTitle).getVisibility());
        // INVISIBLE, not GONE: the icon keeps its space.
        assertEquals(View.INVISIBLE, prompt.findViewById(R.id.iv_icon).getVisibility());
        LinearLayout bottom = prompt.findViewById(R.id.layoutBottom);
        assertEquals(1, bottom.getChildCount());
        assertEquals("Ad", ((TextView) bottom.getChildAt(0)).getText().toString());

        // Takes the activity through the rest of its lifecycle so it is torn down before the next
        // test.
        controller.pause().stop().destroy();
    }
}
