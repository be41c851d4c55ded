// Stand-in for the Google Mobile Ads SDK, which is not served here. It does no ad work.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
