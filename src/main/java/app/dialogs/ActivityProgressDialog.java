/*
 * Progress dialog shown over whichever activity is currently on top of the app's activity stack.
 */
package app.dialogs;

import android.app.ProgressDialog;

import app.core.ActivityStack;

public class ActivityProgressDialog extends ProgressDialog {
    public ActivityProgressDialog() {
        super(ActivityStack.instance.getTopActivity());
    }
}
