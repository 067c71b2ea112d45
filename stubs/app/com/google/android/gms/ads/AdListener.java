// Stand-in for Google Mobile Ads (AdMob): the listener that an AdView reports to.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
