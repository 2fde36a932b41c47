/*
 * Shows a title-less prompt screen with a banner from AHandler at the bottom, plus a header,
 * footer and optional icon taken from the launching intent's extras. onCreate builds the layout
 * and then applies the extras. onDestroy tells AHandler the activity is going away before the base
 * class tears it down.
 */
package app.campaign.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.adshandler.AHandler;
import app.campaign.CampaignHandler;
import app.pnd.adshandler.R;

public class AdPromptActivity extends AppCompatActivity {

    public CampaignHandler handler;
    public AHandler adsHandler;
    public LinearLayout layoutBottom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, and the
        // views looked up below only exist once the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adprompt);
        handler = CampaignHandler.getInstance();
        adsHandler = AHandler.getInstance();
        layoutBottom = findViewById(R.id.layoutBottom);
        // The banner view is built against this activity and appended to the bottom container.
        layoutBottom.addView(adsHandler.getBannerView(this));
        applyIntentExtras();
    }

    @Override
    public void onDestroy() {
        AHandler.getInstance().onActivityDestroy();
        super.onDestroy();
    }

    public final void applyIntentExtras() {
        Intent intent = getIntent();
        // Without extras, the layout keeps its default texts and icon visibility.
        if (null != intent && null != intent.getExtras()) {
            String headerText = intent.getExtras().getString("_header");
            String footerText = intent.getExtras().getString("_footer");
            // getBoolean gives false when "_is_icon" is absent, which hides the icon.
            boolean isIcon = intent.getExtras().getBoolean("_is_icon");
            TextView subTitle = findViewById(R.id.tv_subTitle);
            TextView title = findViewById(R.id.tv_title);
            ImageView ivIcon = findViewById(R.id.iv_icon);

            // Empty text or "na" in any case removes the title, so "NA" also hides it.
            if (headerText.equalsIgnoreCase("") || headerText.equalsIgnoreCase("na"))
                title.setVisibility(View.GONE);
            else title.setText(headerText);

            if (footerText.equalsIgnoreCase("") || footerText.equalsIgnoreCase("na"))
                subTitle.setVisibility(View.GONE);
            else subTitle.setText(footerText);

            // INVISIBLE keeps the icon's space in the layout, while the texts above use GONE and
            // give up their space.
            if (isIcon)
                ivIcon.setVisibility(View.VISIBLE);
            else
                ivIcon.setVisibility(View.INVISIBLE);
        }
    }

}
