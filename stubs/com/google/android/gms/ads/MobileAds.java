// Stand-in for the Google Mobile Ads SDK, which is not served here. It does no ad work.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
