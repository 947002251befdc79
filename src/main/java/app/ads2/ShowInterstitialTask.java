/*
 * Shows AdManager's interstitial when run; showAd posts it to the main looper.
 */
package app.ads2;

public class ShowInterstitialTask implements Runnable {

    public final AdManager manager;

    public ShowInterstitialTask(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.interstitialAd.show();
    }
}
