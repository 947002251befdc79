// Stand-in for Google Mobile Ads (not served here): only what this app calls.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
