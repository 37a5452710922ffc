// Stand-in for the Google Mobile Ads SDK (not available here): the error every load reports
// while MobileAds.failLoadsForTesting is set.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError() {
        super("No ad: MobileAds.failLoadsForTesting is set");
    }
}
