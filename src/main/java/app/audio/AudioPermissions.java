/*
 * Asks for microphone access and reports the outcome to an optional listener. On devices below API
 * 23 it first prepares and releases a MediaRecorder on the mic. It then goes through
 * PermissionHelper, whose callback reports granted or denied. On denial it also shows an alert
 * with the same title and message over the top activity.
 */
package app.audio;

import androidx.appcompat.app.AlertDialog;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;

import app.core.ActivityStack;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.base.PetAssistantApplication;

/* Internal audio recording permission gate. */
public class AudioPermissions {

    public interface AudioPermissionListener {
        void onResult(boolean granted);
    }

    /**
     * The result arrives later through PermissionHelper's callback. If there is no top activity,
     * PermissionHelper returns false and neither a listener result nor a dialog follows.
     */
    public static void requestAudioPermission(final AudioPermissionListener listener) {
        // Below API 23 there is no runtime prompt. The recorder is only set up and prepared,
        // always released in finally, and any failure is just logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            MediaRecorder recorder = null;
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (recorder != null) recorder.release();
            }
        }
        final PetAssistantApplication context = PetAssistantApplication.instance;
        // perm_01 is the title and perm_05 the message for the rationale dialog.
        PermissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO,
                context.getString(R.string.perm_01), context.getString(R.string.perm_05),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onRequestResult(String[] permissions, int[] grantResults) {
                        // Only one permission is requested, so the first entry decides.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (listener != null) {
                                listener.onResult(true);
                                return;
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onResult(false);
                        }
                        // The OK button's listener does nothing, so pressing it only closes the
                        // alert.
                        Activity topActivity = ActivityStack.instance.getTopActivity();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(topActivity);
                        alertDialogBuilder.setTitle(context.getString(R.string.perm_01));
                        alertDialogBuilder.setMessage(context.getString(R.string.perm_05));
                        alertDialogBuilder.setPositiveButton(R.string.ok, new DismissListener(false));
                        alertDialogBuilder.show();
                    }
                });
    }

}
