// Stand-in for the Facebook Audience Network SDK (not available here): an ad, used only as a type.
package com.facebook.ads;

public interface Ad {
}
