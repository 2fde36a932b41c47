/*
 * Checks that the delete confirmation screen shows its ad area while nothing is bought, and hides
 * it once a purchase flag is set. The helper opens the received-images screen, triggers delete and
 * captures the intent that screen launches. The test then builds the prompt twice from that one
 * intent, before and after setting the flag, so only the billing state differs between the two
 * screens.
 */
package com.evdadex.share.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import app.inapp.BillingPreference;

import com.evdadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The delete prompt shows its ad slot only while nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class EngineDeletePromptTest {

    /**
     * Gets the prompt intent the way the app builds it rather than by hand, so the prompt sees
     * whatever extras the received-files screen attaches.
     */
    private Intent deletePromptFromReceivedFiles() {
        Context context = RuntimeEnvironment.getApplication();
        Intent open = new Intent(context, ReceivedFilesActivityNew.class)
                .putExtra("mediaType", 1).putExtra("fileType", "Images");
        ReceivedFilesActivityNew received = Robolectric.buildActivity(ReceivedFilesActivityNew.class, open).setup().get();
        // Delete is triggered with a null action mode and nothing selected; the test needs only
        // the prompt to be started.
        received.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        Intent prompt = shadowOf(received).getNextStartedActivity();
        assertEquals(DeletePromptActivity.class.getName(), prompt.getComponent().getClassName());
        return prompt;
    }

    @Test
    public void adSlotShowsWhileUnpaidAndHidesOnceBought() {
        BillingPreference billing = new BillingPreference(RuntimeEnvironment.getApplication());
        Intent prompt = deletePromptFromReceivedFiles();

        DeletePromptActivity unpaid = Robolectric.buildActivity(DeletePromptActivity.class, prompt).setup().get();
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.ads_layout).getVisibility());
        assertEquals(1, ((LinearLayout) unpaid.findViewById(R.id.adsNativeExit)).getChildCount());

        // The flag is set after the unpaid prompt has been built and checked. The finally block
        // puts back the unpaid state even when an assertion inside fails.
        billing.setPurchased(3, true);
        try {
            DeletePromptActivity paid = Robolectric.buildActivity(DeletePromptActivity.class, prompt).setup().get();
            assertEquals(View.GONE, paid.findViewById(R.id.ads_layout).getVisibility());
            assertEquals(0, ((LinearLayout) paid.findViewById(R.id.adsNativeExit)).getChildCount());
        } finally {
            billing.setPurchased(3, false);
        }
    }
}
