package com.lorvirel.sharefiles;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

/**
 * Sets one typeface on every TextView of a view tree. The font file is taken from the app's
 * assets ("fonts/<name>" or "<name>") when it is there; otherwise the system family that matches
 * the name is used, e.g. "Roboto_Light.ttf" gives "sans-serif-light".
 */
public class FontApplicator {

    public final Typeface typeface;

    public FontApplicator(Context context, String fontName) {
        typeface = loadTypeface(context, fontName);
    }

    public static Typeface loadTypeface(Context context, String fontName) {
        String[] assetDirs = {"fonts", ""};
        for (String dir : assetDirs) {
            try {
                String[] names = context.getAssets().list(dir);
                if (names != null && Arrays.asList(names).contains(fontName)) {
                    return Typeface.createFromAsset(context.getAssets(),
                            dir.isEmpty() ? fontName : dir + "/" + fontName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String name = fontName.toLowerCase(Locale.ROOT);
        String family = "sans-serif";
        if (name.contains("condensed")) {
            family = "sans-serif-condensed";
        } else if (name.contains("thin")) {
            family = "sans-serif-thin";
        } else if (name.contains("light")) {
            family = "sans-serif-light";
        } else if (name.contains("medium")) {
            family = "sans-serif-medium";
        }
        return Typeface.create(family, name.contains("bold") ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void applyFont(View root) {
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
