// Stand-in for Google Mobile Ads (not served here): only what this app calls.
package com.google.android.gms.ads;

/**
 * The media of a native ad. The stand-in's ads have none to play.
 */
public class MediaContent {
}
