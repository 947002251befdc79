/*
 * Checks a single permission against the app context. It either reports it granted right away or
 * launches the system request from the top activity. A granted result reaches the callback through
 * a Runnable posted to the main thread. Otherwise the callback is parked in pendingCallbacks under
 * a key from keyFor, and the request goes out either directly or through the OK button of a
 * rationale dialog.
 */
package app.audio;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;


import app.async.MainExecutor;
import app.core.ActivityStack;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.base.PetAssistantApplication;

import java.util.HashMap;

/* Requests runtime permissions and keeps pending callbacks keyed by permission names. */
public class PermissionHelper {

    /**
     * Access here is synchronized on the map itself; a later request for the same key replaces the
     * earlier callback.
     */
    public static HashMap<String, PermissionCallback> pendingCallbacks = new HashMap<>();

    public interface PermissionCallback {
        void onRequestResult(String[] permissions, int[] grantResults);
    }

    /**
     * Joins the last dot-separated segment of each non-empty name. android.permission.RECORD_AUDIO
     * gives RECORD_AUDIO, and CAMERA plus RECORD_AUDIO gives CAMERARECORD_AUDIO; null or empty
     * input gives an empty string.
     */
    public static String keyFor(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission)) {
                String[] parts = permission.split("\\.");
                if (parts.length != 0) {
                    builder.append(parts[parts.length - 1]);
                }
            }
        }
        return builder.toString();
    }

    public static boolean requestPermission(String permission, String title, String message,
                                             PermissionCallback callback) {
        String[] permissions = {permission};
        Activity topActivity = ActivityStack.instance.getTopActivity();
        // Without a foreground activity nothing is requested and the callback is never called.
        if (topActivity == null) {
            return false;
        }

        PetAssistantApplication context = PetAssistantApplication.instance;
        int[] grantResults = new int[permissions.length];
        boolean allGranted = true;
        boolean shouldShowRationale = false;

        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            grantResults[i] = ContextCompat.checkSelfPermission(context, perm);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(topActivity, perm)) {
                    allGranted = false;
                    shouldShowRationale = true;
                } else {
                    allGranted = false;
                }
            }
        }

        // All granted: grantResults holds PERMISSION_GRANTED entries, and the callback runs later
        // on the main thread rather than inside this call.
        if (allGranted) {
            MainExecutor.getInstance().postToMain(
                    new PermissionResultRunnable(callback, permissions, grantResults));
            return true;
        }

        synchronized (pendingCallbacks) {
            pendingCallbacks.put(PermissionHelper.keyFor(permissions), callback);
        }

        // The rationale dialog cannot be cancelled, so the request is made only through its OK
        // button. Both paths use request code 1008.
        if (shouldShowRationale && !TextUtils.isEmpty(message)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(topActivity);
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            PermissionRequestClickListener listener = new PermissionRequestClickListener(topActivity, permissions);
            dialogBuilder.setPositiveButton(R.string.ok, listener);
            dialogBuilder.show();
        } else {
            ActivityCompat.requestPermissions(topActivity, permissions, 1008);
        }

        return true;
    }
}
