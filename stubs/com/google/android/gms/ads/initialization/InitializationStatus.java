// Stand-in for the Google Mobile Ads SDK (not available here): passed to the initialization
// callback; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
