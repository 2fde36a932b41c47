/*
 * Loads one typeface from the assets in the constructor, and applyFont walks a view tree
 * depth-first, setting it on each TextView it reaches, subclasses included. The children of a
 * TextView are never visited, since only ViewGroups are descended into.
 */
package com.lorvirel.sharefiles;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets one typeface, the app's font asset "fonts/<name>", on every TextView of a view tree.
 */
public class FontApplicator {

    public final Typeface typeface;

    public FontApplicator(Context context, String fontName) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    public void applyFont(View root) {
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Recurses into each child, so nested groups at any depth are covered.
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
