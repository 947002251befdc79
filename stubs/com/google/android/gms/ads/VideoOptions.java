// Stand-in for Google Mobile Ads (not served here): only what this app calls.
package com.google.android.gms.ads;

public class VideoOptions {
    public boolean startMuted = true;

    public static class Builder {
        public final VideoOptions options = new VideoOptions();

        public Builder setStartMuted(boolean startMuted) {
            options.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return options;
        }
    }
}
