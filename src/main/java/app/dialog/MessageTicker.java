/*
 * Self-rescheduling main-thread task that drives ExitDialog's counter line. It uses the dialog's
 * highlightText and message, and styles only the number and its trailing space.
 */
package app.dialog;

import android.text.SpannableString;

import app.async.MainExecutor;

public class MessageTicker implements Runnable {
    public long currentValue;
    public final ExitDialog host;
    public final long initialValue;

    public MessageTicker(ExitDialog dialog, long start)
    {
        this.host = dialog;
        this.initialValue = start;
        this.currentValue = this.initialValue;
    }

    // Randomly bumps the displayed counter and reschedules itself while the dialog is attached
    public void run() {
        if (!this.host.isDetached()) {
            // Math.random() * 4 is in [0, 4) and the cast truncates it, so each tick adds 0 to 3.
            // For example, 36800 becomes 36800 to 36803, once every 1.2 s.
            this.currentValue += (long)(Math.random() * 4.0);
            String numString = this.currentValue + " ";
            SpannableString str = this.host.highlightText(numString + this.host.message, -18616, 0, numString.length());
            host.messageView.setText(str);
            MainExecutor.getInstance().postToMainDelayed(this, 1200L);
        }
    }
}
