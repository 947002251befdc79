/*
 * Completes a rewarded ad after it closes, on behalf of a RewardedAdManager.
 */
package app.ads2;

public class CloseCallbackTask implements Runnable {

    public final RewardedAdManager manager;
    public final boolean rewarded;

    public CloseCallbackTask(RewardedAdManager manager, boolean rewarded) {
        this.manager = manager;
        this.rewarded = rewarded;
    }

    @Override
    public void run() {
        if (manager.progressDialog != null) manager.progressDialog.dismiss();
        if (manager.callback != null) {
            // Reports only when closed is set, and closed is cleared below.
            if (manager.closed) {
                manager.callback.onComplete(rewarded);
            }
        }
        // Three failures is the point where loading turns to Unity instead.
        if (manager.failCount < 3)
            manager.loadAd();
        manager.closed = false;
        manager.waitingToShow = false;
    }
}
