package app.audio;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertController;

import app.async.MainExecutor;
import app.core.ActivityStack;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.base.PetAssistantApplication;

import java.util.HashMap;

/* Requests runtime permissions and keeps pending callbacks keyed by permission names. */
public class PermissionHelper {

    /**
     * Callbacks waiting for a result, keyed by keyFor. A new request for the same permissions
     * replaces the earlier callback. Guarded by synchronizing on the map.
     */
    public static HashMap<String, PermissionCallback> pendingCallbacks = new HashMap();

    public interface PermissionCallback {
        void onRequestResult(String[] permissions, int[] grantResults);
    }

    /**
     * Joins the last dot-separated segment of each name. Example: RECORD_AUDIO and CAMERA
     * permissions give "RECORD_AUDIOCAMERA". Empty names and names of only dots add nothing.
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

    /**
     * Returns false only when no activity is on top, and then the callback never runs. If already
     * granted, the result is posted and nothing is stored.
     */
    public static boolean requestPermission(String permission, String title, String message,
                                             PermissionCallback callback) {
        String[] permissions = {permission};
        Activity topActivity = ActivityStack.AppContextHolder.getTopActivity();
        if (topActivity == null) {
            return false;
        }

        PetAssistantApplication context = PetAssistantApplication.instance;
        int[] grantResults = new int[permissions.length];
        boolean allGranted = true;
        boolean shouldShowRationale = false;

        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            grantResults[i] = b.g.e.a_2.a(context, perm);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // Either branch marks the permission as not granted; only the choice of showing
                // the dialog differs.
                if (b.g.d.a_2.k(topActivity, perm)) {
                    allGranted = false;
                    shouldShowRationale = true;
                } else {
                    allGranted = false;
                }
            }
        }

        if (allGranted) {
            MainExecutor.getInstance().postToMain(
                    new PermissionResultRunnable(callback, permissions, grantResults));
            return true;
        }

        // Stored before the dialog or request, so a result arriving afterwards finds it.
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(PermissionHelper.keyFor(permissions), callback);
        }

        // The dialog needs a message. With an empty message, the request goes out directly even
        // when a rationale is due.
        if (shouldShowRationale && !TextUtils.isEmpty(message)) {
            b.b.k.g.a_2 dialogBuilder = new b.b.k.g.a_2(topActivity);
            AlertController.b_2 params = dialogBuilder.a;
            params.f = title;
            params.h = message;
            dialogBuilder.a.m = false;
            PermissionRequestClickListener listener = new PermissionRequestClickListener(topActivity, permissions);
            AlertController.b_2 buttonParams = dialogBuilder.a;
            buttonParams.i = buttonParams.a.getText(R.string.ok);
            dialogBuilder.a.j = listener;
            dialogBuilder.e();
        } else {
            // Request code 1008 matches PermissionRequestClickListener.
            b.g.d.a_2.j(topActivity, permissions, 1008);
        }

        return true;
    }
}
