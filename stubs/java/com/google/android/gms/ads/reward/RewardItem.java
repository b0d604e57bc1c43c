package com.google.android.gms.ads.reward;

/** Stand-in for the Google Mobile Ads SDK (not served here): what a rewarded video pays. */
public interface RewardItem {
    int getAmount();

    String getType();
}
