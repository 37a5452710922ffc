// Stand-in for the Google Mobile Ads SDK (not available here): load result callback; both
// methods are no-ops the app may override.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
