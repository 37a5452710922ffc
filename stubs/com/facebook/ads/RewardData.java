// Stand-in for the Facebook Audience Network SDK (not available here): reward data for
// server-side reward verification; only held.
package com.facebook.ads;

public class RewardData {

    private final String userId;
    private final String currency;

    public RewardData(String userId, String currency) {
        this.userId = userId;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "RewardData{userId=" + userId + ", currency=" + currency + "}";
    }
}
