/*
 * OK-button handler for PermissionHelper's rationale dialog. On click it issues the system
 * permission request for the stored activity and permissions, using the same request code 1008 as
 * the direct path.
 */
package app.audio;

import androidx.core.app.ActivityCompat;
import android.app.Activity;
import android.content.DialogInterface;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String[] permissions;

    public PermissionRequestClickListener(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ActivityCompat.requestPermissions(this.activity, this.permissions, 1008);
    }
}
