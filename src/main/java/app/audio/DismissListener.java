/*
 * Dialog button listener with an empty onClick, so pressing the button only lets the dialog
 * dismiss itself.
 */
package app.audio;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    public final boolean enabled;

    public DismissListener(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
