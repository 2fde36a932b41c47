/*
 * Full-screen confirmation for a delete, started for a result with request code 1018. The delete
 * button returns RESULT_OK, while the cancel button finishes with the default result, which the
 * caller sees as RESULT_CANCELED. When Slave.hasAnyBillingPurchase is false, the ad container is
 * made visible and a native ad view is added to it.
 */
package com.evdadex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.adshandler.AHandler;
import app.server.v2.Slave;

import com.evdadex.R;

public class DeletePromptActivity extends BaseActivity {
  public static void startDeletePrompt(Activity source) {
    Intent intent = new Intent(source, DeletePromptActivity.class);
    source.startActivityForResult(intent, 1018);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.prompt_for_data_delete);
    RelativeLayout ads_layout = findViewById(R.id.ads_layout);
    LinearLayout native_add_layout = findViewById(R.id.adsNativeExit);
    if (!Slave.hasAnyBillingPurchase(this)) {
      ads_layout.setVisibility(View.VISIBLE);
      // Each creation adds a new native ad view to the container.
      native_add_layout.addView(AHandler.getInstance().getNativeAdView(this));
    }

    RelativeLayout close = findViewById(R.id.cancel);
    RelativeLayout save = findViewById(R.id.delete);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The result must be set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
      }
    });
  }
}
