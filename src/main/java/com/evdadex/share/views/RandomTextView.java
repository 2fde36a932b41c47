package com.evdadex.share.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdadex.share.connection.ClientScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows the receivers found by the sender's scan as labels scattered around the centre of the
 * radar. Tapping a label hands its ClientScanResult to the OnRippleViewClickListener.
 */
public class RandomTextView extends FrameLayout {

    private static final long SHOW_DURATION = 500L;

    public interface OnRippleViewClickListener {
        void onRippleViewClick(ClientScanResult clientScanResult);
    }

    private final List<ClientScanResult> results = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private final List<Double> angles = new ArrayList<>();
    private final Random random = new Random();
    private OnRippleViewClickListener listener;
    /** How show() brings new labels in: 1 moves them in from the edge; otherwise they fade in where they are. */
    private int mode;

    public RandomTextView(Context context) {
        this(context, null);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnRippleViewClickListener(OnRippleViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a label for the result, or updates the label of a result already shown (the same
     * object, or the same non-empty IP). The label appears on the next show().
     */
    public void addScanResult(ClientScanResult clientScanResult) {
        if (clientScanResult == null) {
            return;
        }
        int index = indexOf(clientScanResult);
        if (index >= 0) {
            results.set(index, clientScanResult);
            bindLabel(labels.get(index), clientScanResult);
            return;
        }
        final TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setCompoundDrawablePadding(dp(4));
        label.setVisibility(View.INVISIBLE);
        bindLabel(label, clientScanResult);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = labels.indexOf(v);
                if (listener != null && position >= 0) {
                    listener.onRippleViewClick(results.get(position));
                }
            }
        });
        results.add(clientScanResult);
        labels.add(label);
        // Spread the labels around the centre: a random start, then roughly opposite sides.
        double base = angles.isEmpty() ? random.nextDouble() * 2 * Math.PI : angles.get(angles.size() - 1);
        angles.add(base + Math.PI * (0.6 + 0.4 * random.nextDouble()));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes the view and every label visible; labels not shown before are animated in by mode.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        for (final TextView label : labels) {
            if (label.getVisibility() == View.VISIBLE) {
                continue;
            }
            label.setVisibility(View.VISIBLE);
            label.setAlpha(0f);
            label.post(new Runnable() {
                @Override
                public void run() {
                    float dx = getWidth() / 2f - (label.getLeft() + label.getWidth() / 2f);
                    float dy = getHeight() / 2f - (label.getTop() + label.getHeight() / 2f);
                    if (mode == 1) {
                        label.setTranslationX(-dx);
                        label.setTranslationY(-dy);
                    }
                    label.animate().alpha(1f).translationX(0f).translationY(0f).setDuration(SHOW_DURATION).start();
                }
            });
        }
    }

    /**
     * Removes every label.
     */
    public void clear() {
        removeAllViews();
        results.clear();
        labels.clear();
        angles.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        float radius = Math.min(width, height) * 0.35f;
        for (int i = 0; i < labels.size(); i++) {
            TextView label = labels.get(i);
            int w = label.getMeasuredWidth();
            int h = label.getMeasuredHeight();
            double angle = angles.get(i);
            int cx = (int) (width / 2f + radius * Math.cos(angle));
            int cy = (int) (height / 2f + radius * Math.sin(angle));
            int l = Math.max(0, Math.min(width - w, cx - w / 2));
            int t = Math.max(0, Math.min(height - h, cy - h / 2));
            label.layout(l, t, l + w, t + h);
        }
    }

    private int indexOf(ClientScanResult clientScanResult) {
        for (int i = 0; i < results.size(); i++) {
            ClientScanResult result = results.get(i);
            if (result == clientScanResult
                    || (!TextUtils.isEmpty(result.getIp()) && result.getIp().equals(clientScanResult.getIp()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The label shows the device name, with the device's avatar above it when the result carries
     * the path of a received avatar file.
     */
    private void bindLabel(TextView label, ClientScanResult clientScanResult) {
        label.setText(clientScanResult.getDevice());
        String picture = clientScanResult.getHostName();
        BitmapDrawable avatar = null;
        if (!TextUtils.isEmpty(picture) && new File(picture).isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(picture);
            if (bitmap != null) {
                avatar = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, dp(48), dp(48), true));
            }
        }
        label.setCompoundDrawablesWithIntrinsicBounds(null, avatar, null, null);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
