package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK (not served here): a request for an ad, carrying nothing. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
