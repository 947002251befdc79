/*
 * Handles the end of a Remote Config fetch-and-activate. On success it marks the config ready,
 * logs each key in configKeys with its current value, then runs every queued task in order. On
 * failure it only logs the exception, and queued tasks keep waiting.
 */
package app.core;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ConfigFetchListener implements OnCompleteListener<Boolean> {
  public ConfigFetchListener() {
  }

  public void onComplete(Task<Boolean> task) {
    if (task.isSuccessful()) {
      RemoteConfigManager.configReady = true;
      Log.d("FirebaseConfig", "Config params updated: " + task.getResult().booleanValue());

      for (String key : RemoteConfigManager.configKeys) {
        String result = RemoteConfigManager.remoteConfig.getString(key);
        System.out.println("FirebaseConfig 读取的值 " + key + "-" + result);
      }

      Runnable runnable;
      while((runnable = RemoteConfigManager.pendingTasks.poll()) != null) {
        runnable.run();
      }
    } else {
      Log.d("FirebaseConfig", "Config params updated: " + task.getException());
    }
  }
}
