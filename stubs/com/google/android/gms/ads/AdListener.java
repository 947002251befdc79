// Stand-in for Google Mobile Ads (not served here): only what this app calls.
package com.google.android.gms.ads;

/**
 * Receives an ad's events; each one does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
