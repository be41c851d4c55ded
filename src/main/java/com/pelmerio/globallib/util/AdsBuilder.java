package com.pelmerio.globallib.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts a banner into a container of the activity's layout. Call it after setContentView, so the
 * container can be found.
 */
public class AdsBuilder {
    private final Activity activity;
    private final int containerViewId;
    private final String adUnitId;

    public AdsBuilder(Activity activity, int containerViewId, String adUnitId) {
        this.activity = activity;
        this.containerViewId = containerViewId;
        this.adUnitId = adUnitId;
    }

    /**
     * The size and unit ID are set before loadAd, which requires both.
     */
    public void load() {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        ((ViewGroup) activity.findViewById(containerViewId)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
