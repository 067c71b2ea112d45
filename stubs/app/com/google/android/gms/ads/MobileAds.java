// Stand-in for Google Mobile Ads (AdMob), which no package registry here serves: no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // Nothing to set up: the stand-in has no ad service
    }
}
