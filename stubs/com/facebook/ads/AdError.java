// Stand-in for the Facebook Audience Network SDK (not available here): an ad error, used only
// as a type.
package com.facebook.ads;

public class AdError {
}
