// Stand-in for Google Mobile Ads (not served here): only what this app calls.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * Set to false (-Dads.fill=false), every load reports no fill, as a network without ads does.
     */
    public static final String FILL_PROPERTY = "ads.fill";
    public static final int ERROR_CODE_NO_FILL = 3;

    public static boolean fills() {
        return !"false".equals(System.getProperty(FILL_PROPERTY));
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
