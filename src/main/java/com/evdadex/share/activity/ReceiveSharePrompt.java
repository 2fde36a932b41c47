/*
 * Shows a message after a share, chosen by the "from_where" extra: a success message with a single
 * okay button for a receive or a send, or a file count for "from_sender_page". The "leave" button
 * closes the prompt and sends a local broadcast that carries a send-process flag. The okay and
 * "later" buttons only close it.
 */
package com.evdadex.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdadex.R;

public class ReceiveSharePrompt extends BaseActivity {

    public RelativeLayout btnOkay;
    public LinearLayout shareLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prompt_receive_share);

        final TextView shareMsg = findViewById(R.id.textView);
        btnOkay = findViewById(R.id.btnOkay);
        shareLayout = findViewById(R.id.ll);

        // The count defaults to 0 when the extra is missing; getQuantityString uses it both to
        // choose the plural form and as the format argument.
        int fileCount = getIntent().getIntExtra("file_size", 0);
        String whereFrom = getIntent().getStringExtra("from_where");

        shareMsg.setTextColor(getResources().getColor(R.color.black_new));
        // A value that matches none of the cases leaves the layout's default visibility and text
        // in place.
        switch (whereFrom) {
            case "from_receiver":
                btnOkay.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                shareMsg.setText(getResources().getQuantityString(R.plurals.receive_success_message, fileCount, fileCount));
                break;
            case "from_sender":
                btnOkay.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                shareMsg.setText(getResources().getQuantityString(R.plurals.send_success_message, fileCount, fileCount));
                break;
            case "from_sender_page":
                btnOkay.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                shareMsg.setText(fileCount+" Share ");
                break;
        }

        findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiveSharePrompt.this.finish();
            }
        });

        findViewById(R.id.leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiveSharePrompt.this.finish();
                // finish() only schedules the close, so the broadcast is still sent from this
                // click.
                broadcastShareEvent(ReceiveSharePrompt.this, true);
            }
        });

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiveSharePrompt.this.finish();
            }
        });
    }

    /**
     * Sends "custom-event-name" through LocalBroadcastManager, so only receivers registered in
     * this app's process get it; the boolean travels in the "callSendFileProcess" extra.
     */
    public final void broadcastShareEvent(Context context, boolean event) {
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("callSendFileProcess", event);
        System.out.println("Check share prompt ReceiveSharePrompt.listenerEvent" + event);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
