/*
 * Connects DashboardActivity to five views in its layout. Each view is found by id in source and
 * given a click listener that calls one method on the target. findRequiredView fails when an id is
 * missing, and its message names the method the view was meant for. unbind reverses this and may
 * run only once.
 */
package com.lorvirel.sharefiles.ui.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvirel.sharefiles.R;

public final class DashboardActivity_ViewBinding implements Unbinder {
    public DashboardActivity target;
    public View sendButton;
    public View receiveButton;
    public View receivedFilesLayout;
    public View historyLayout;
    public View musicLayout;


    /**
     * Must run on the UI thread, because it touches views and sets listeners.
     */
    @UiThread
    public DashboardActivity_ViewBinding(final DashboardActivity target, View source) {
        this.target = target;


        sendButton = Utils.findRequiredView(source, R.id.btn_send, "method 'onSendButtonClick'");
        // DebouncingOnClickListener collapses rapid repeat taps, so the send action is not started
        // twice by a double tap.
        sendButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendButtonClick();
            }
        });

        receiveButton = Utils.findRequiredView(source, R.id.btn_receive, "method 'onReceiveButtonClick'");
        receiveButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReceiveButtonClick();
            }
        });
        receivedFilesLayout = Utils.findRequiredView(source, R.id.rl_received, "method 'onReceivedFilesButtonClick'");
        receivedFilesLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReceivedFilesButtonClick();
            }
        });
        historyLayout = Utils.findRequiredView(source, R.id.rl_history, "method 'onTransferHistoryClicked'");
        historyLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTransferHistoryClicked();
            }
        });
        musicLayout = Utils.findRequiredView(source, R.id.rl_music, "method 'onPlayMusicClicked'");
        musicLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPlayMusicClicked();
            }
        });
    }

    /**
     * Clears target first, so a second call hits the check and throws. Then it detaches each
     * listener, so the views no longer hold a reference to the activity.
     */
    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        sendButton.setOnClickListener(null);
        sendButton = null;
        receiveButton.setOnClickListener(null);
        receiveButton = null;
        receivedFilesLayout.setOnClickListener(null);
        receivedFilesLayout = null;
        historyLayout.setOnClickListener(null);
        historyLayout = null;
        musicLayout.setOnClickListener(null);
        musicLayout = null;
    }
}
