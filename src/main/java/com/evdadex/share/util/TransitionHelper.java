/*
 * Launches DetailsActivity with a shared-element scene transition. startDetailsWithTransition
 * pairs the tapped view's image child with a fixed transition name, and also its name child when
 * the text flag is set. createTransitionPairs adds the window's navigation bar background, plus
 * the status bar background on request. startDetailsActivity then stores the media data in the
 * DataShare instance and starts the activity with the flag as the isTextAttached extra.
 */
package com.evdadex.share.util;

import static android.os.Build.VERSION_CODES.JELLY_BEAN;
import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.evdadex.R;
import com.evdadex.share.activity.DetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionHelper {
    @TargetApi(LOLLIPOP)
    public static void addViewPair(View view, List<Pair> list) {
        // The status bar stays null when it is not requested, and a decor may lack either
        // background view, so missing views are dropped rather than paired.
        if (view == null) return;
        list.add(new Pair(view, view.getTransitionName()));
    }

    @TargetApi(LOLLIPOP)
    public static Pair[] createTransitionPairs(@NonNull Activity activity, boolean includeStatusBar, @Nullable Pair... otherPairs) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);
        List<Pair> pairs = new ArrayList<>(3);
        addViewPair(statusBar, pairs);
        addViewPair(navBar, pairs);
        // A varargs call given one null argument arrives as an array holding a single null; that
        // case is skipped so no null pair is added.
        if (otherPairs != null && !(otherPairs.length == 1 && otherPairs[0] == null)) {
            pairs.addAll(Arrays.asList(otherPairs));
        }
        return pairs.toArray(new Pair[pairs.size()]);
    }

    public static void startDetailsWithTransition(Activity activity, View iconView, MediaData mediaData, boolean istTextView) {

        // The views on the details screen must carry these fixed names, not these views' own
        // transition names, for the animation to match them.
        Pair<View, String> imgconPair = new Pair<View, String>(iconView.findViewById(R.id.img_category), "tImage");
        Pair<View, String> txtView = new Pair<View, String>(iconView.findViewById(R.id.txt_medianame), "tNameHolder");


        Pair<View, String>[] pairs;
        pairs = istTextView ? createTransitionPairs(activity, false, imgconPair, txtView) : createTransitionPairs(activity, false, imgconPair);


        startDetailsActivity(activity, pairs, mediaData, istTextView);
    }


    @TargetApi(JELLY_BEAN)
    public static void startDetailsActivity(Activity activity, Pair<View, String>[] pairs, MediaData mediaData, boolean istTextView) {


        DataShare.getInstance().setMediaData(mediaData);


        Intent intent = new Intent(activity, DetailsActivity.class);
        intent.putExtra("isTextAttached", istTextView);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
        activity.startActivity(intent, options.toBundle());
    }
}
