// Stand-in for the Google Mobile Ads SDK (not available here): a native ad's media. The
// stand-in's native ads have none (NativeAd.getMediaContent returns null).
package com.google.android.gms.ads;

public interface MediaContent {
}
