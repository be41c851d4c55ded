/*
 * Checks that InterstitialAdManager.show keeps a separate call count per key in the default
 * SharedPreferences, under "<key>_ad_show_count". It also checks that, while no ad is loaded, each
 * call reports a close to the listener with rewarded set to false.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.pelmerio.globallib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    @Test
    public void showCountsCallsPerKeyAndReportsNoAdWhileNoneIsLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        final ArrayList<Boolean> closed = new ArrayList<>();
        InterstitialAdManager.OnAdCloseListener listener = new InterstitialAdManager.OnAdCloseListener() {
            @Override
            public void onAdClose(boolean rewarded) {
                closed.add(rewarded);
            }
        };
        // The manager is built and load is called before any show, the same order a caller uses.
        InterstitialAdManager manager = new InterstitialAdManager(context, R.string.dev_name);
        manager.load();

        // The ads stand-in never loads an ad, so a count past maxCount still shows nothing.
        for (int i = 0; i < 3; i++) {
            // Three calls with maxCount 2 push the "details" count past its limit. The stored
            // count still reaches 3, so counting does not stop at maxCount.
            manager.show("details", 2, listener);
        }
        manager.show("search", 2, listener);

        // One false per show call: every call reached the listener, including those that passed
        // maxCount.
        assertEquals("[false, false, false, false]", closed.toString());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("details_ad_show_count", 0));
        // Keys are counted independently: "search" starts from its own default of 0 and ends at 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("search_ad_show_count", 0));
    }
}
