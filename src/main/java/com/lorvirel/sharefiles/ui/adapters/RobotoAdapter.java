/*
 * An ArrayAdapter that builds a FontApplicator for fontName on first use, caches it and applies it
 * to any view tree passed to applyFont.
 */
package com.lorvirel.sharefiles.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;

import com.lorvirel.sharefiles.FontApplicator;

import java.util.List;

public class RobotoAdapter<T>  extends ArrayAdapter<T> {
    public FontApplicator fontApplicator;
    /**
     * Changing this after the first getFontApplicator call has no effect, because the cached
     * applicator keeps the old font.
     */
    public String fontName = "Roboto_Light.ttf";

    public RobotoAdapter(Context c, @LayoutRes int viewId, List<T> list) {
        super(c, viewId, list);
    }

    public FontApplicator getFontApplicator() {
        if (fontApplicator == null) {
            fontApplicator = new FontApplicator(getContext(), fontName);
        }
        return fontApplicator;
    }

    public void applyFont(View root) {
        getFontApplicator().applyFont(root);
    }
}
