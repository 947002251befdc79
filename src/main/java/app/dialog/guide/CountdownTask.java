/*
 * Counts down on the dialog's handler once a second, writing the remaining time as two-digit
 * hours, minutes and seconds into the dialog's text views. It closes the dialog when less than a
 * second remains. Each run posts itself again, so one task drives the whole countdown.
 */
package app.dialog.guide;

import java.util.Locale;

public class CountdownTask implements Runnable {
    public final GuideSubscribeDialog dialog;
    public final long totalMillis;
    public long remainingMillis;

    public CountdownTask(GuideSubscribeDialog dialog, long millis) {
        this.dialog = dialog;
        totalMillis = millis;
        remainingMillis = millis;
    }

    @Override
    public void run() {
        // A dismissed dialog ends the countdown, so no further ticks are posted.
        if (!dialog.isAdded()) return;
        remainingMillis -= 1000;

        // Example: 2,999,000 ms gives 0 hours, 49 minutes and 59 seconds, shown as 00 49 59.
        int hours = (int) (remainingMillis / (60 * 60 * 1000));
        int minutes = (int) (remainingMillis % (60 * 60 * 1000)) / (60 * 1000);
        int seconds = (int) (remainingMillis % (60 * 1000)) / 1000;

        String hourStr = String.format(Locale.ENGLISH, "%02d", hours);
        String minutesStr = String.format(Locale.ENGLISH, "%02d", minutes);
        String secondsStr = String.format(Locale.ENGLISH, "%02d", seconds);

        dialog.hoursText.setText(hourStr);
        dialog.minutesText.setText(minutesStr);
        dialog.secondsText.setText(secondsStr);

        if (remainingMillis < 1000) {
            dialog.dismissSafely();
        } else {
            dialog.handler.postDelayed(this, 1000);
        }
    }

}
