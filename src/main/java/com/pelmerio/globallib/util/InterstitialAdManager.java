/*
 * Shows a Google Mobile Ads interstitial only after a caller-named action has been counted enough
 * times, keeping each count in the default SharedPreferences. load creates the ad once and
 * requests content; show either displays a loaded ad once the count reaches maxCount or increments
 * the count and calls the listener at once. Closing the ad reloads it, resets the count under the
 * key of the latest show call and notifies the listener. Without a prior load, show only calls the
 * listener.
 */
package com.pelmerio.globallib.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
    private final Context context;

    private InterstitialAd interstitialAd;

    private final int adUnitId;
    private final SharedPreferences preferences;

    private String prefKey;
    private OnAdCloseListener onAdCloseListener;

    public InterstitialAdManager(Context context, int adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Removes, on every construction, the count under the same key that show("interstitial",
        // ...) would use.
        if (this.preferences.contains("interstitial_ad_show_count")) {
            this.preferences.edit().remove("interstitial_ad_show_count").apply();
        }
    }

    public void load() {
        try {
            if (this.interstitialAd == null) {
                this.interstitialAd = new InterstitialAd(this.context);
                this.interstitialAd.setAdUnitId(this.context.getString(this.adUnitId));
                this.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        load();
                        // prefKey is whatever the latest show call set, so the reset applies to
                        // that key.
                        preferences.edit().putInt(prefKey, 0).apply();

                        if (onAdCloseListener != null) {
                            onAdCloseListener.onAdClose(false);
                            onAdCloseListener = null;
                        }
                    }
                });
            }
            this.interstitialAd.loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public InterstitialAdManager show(String prefName, int maxCount, OnAdCloseListener listener) {
        this.prefKey = prefName + "_ad_show_count";
        this.onAdCloseListener = listener;

        try {
            if (this.interstitialAd != null) {
                int count = this.preferences.getInt(this.prefKey, 0);

                // With maxCount 3, calls on counts 0, 1 and 2 just increment; the next call shows
                // the ad if loaded. If it is not loaded, the count keeps rising past maxCount.
                if (count >= maxCount && this.interstitialAd.isLoaded()) {
                    this.interstitialAd.show();
                    return this;
                }
                this.preferences.edit().putInt(this.prefKey, ++count).apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached whenever the ad is not shown, including after a caught exception; rewarded is
        // always false.
        if (listener != null) {
            listener.onAdClose(false);
            this.onAdCloseListener = null;
        }

        return this;
    }

    public interface OnAdCloseListener {
        void onAdClose(boolean rewarded);
    }
}
