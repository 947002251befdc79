package app.audio;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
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
     * Requests RECORD_AUDIO. The listener gets true on grant and false on denial, and a denial
     * also shows a dialog with an OK button.
     */
    public static void requestAudioPermission(final AudioPermissionListener listener) {
        // Below API 23 a recorder with microphone source and AMR-NB format and encoder is prepared
        // and released once before the request. Failures are only logged.
        if (Build.VERSION.SDK_INT < 23) {
            MediaRecorder recorder = null;
            try {
                recorder = new MediaRecorder();
                recorder.setAudioSource(1);
                recorder.setOutputFormat(3);
                recorder.setAudioEncoder(1);
                recorder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (recorder != null) recorder.release();
            }
        }
        final PetAssistantApplication context = PetAssistantApplication.instance;
        // With no top activity, requestPermission returns false and the listener is never called.
        PermissionHelper.requestPermission("android.permission.RECORD_AUDIO",
                context.getString(R.string.perm_01), context.getString(R.string.perm_05),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onRequestResult(String[] permissions, int[] grantResults) {
                        // 0 is PackageManager.PERMISSION_GRANTED. Only one permission is
                        // requested, so the first entry decides.
                        if (grantResults[0] == 0) {
                            if (listener != null) {
                                listener.onResult(true);
                                return;
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onResult(false);
                        }
                        // The denial dialog reuses the request's title and message.
                        String string = context.getString(R.string.perm_01);
                        String string2 = context.getString(R.string.perm_05);
                        Activity topActivity = ActivityStack.instance.getTopActivity();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(topActivity);
                        alertDialogBuilder.setTitle(string);
                        alertDialogBuilder.setMessage(string2);
                        alertDialogBuilder.setPositiveButton(R.string.ok, new DismissListener(false));
                        alertDialogBuilder.show();
                    }
                });
    }

}
