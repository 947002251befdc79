/*
 * Static holder for Firebase Remote Config. initRemoteConfig sets a 10 s minimum fetch interval
 * and defaults, then starts a fetch-and-activate. ConfigFetchListener sets configReady and drains
 * pendingTasks on success. Code that needs config values goes through runWhenConfigReady, so it
 * runs either at once or after the first successful fetch.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.LinkedList;

public class RemoteConfigManager {
  public static FirebaseRemoteConfig remoteConfig;
  public static boolean configReady = false;
  public static String[] configKeys = new String[]{"from_version", "delay_show_close", "show_reward_video"};
  public static LinkedList<Runnable> pendingTasks = new LinkedList<>();

  /**
   * Runs immediately once the config is ready. Otherwise the task waits in pendingTasks and is
   * never run if every fetch fails.
   */
  public static void runWhenConfigReady(Runnable runnable) {
    if (configReady) {
      runnable.run();
    } else {
      pendingTasks.add(runnable);
    }
  }

  public static boolean getConfigBoolean(String key) {
    // Returns false until initRemoteConfig has assigned remoteConfig.
    if (remoteConfig == null) {
      return false;
    }
    return remoteConfig.getBoolean(key);
  }

  public static void initRemoteConfig(Context context) {
    // A successful installation token starts a second fetch-and-activate, besides the one at the
    // end of this method, each with its own ConfigFetchListener.
    FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
      @Override
      public void onComplete(Task<InstallationTokenResult> task) {
        if (task.isSuccessful() && task.getResult() != null) {
          remoteConfig.fetchAndActivate()
            .addOnCompleteListener(new ConfigFetchListener());
          Log.d("FirebaseConfig", "Installation auth token received");
        } else {
          Log.e("FirebaseConfig", "Unable to get Installation auth token" + task.getException());
        }
      }
    });
    remoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
      .setMinimumFetchIntervalInSeconds(10L)
      .build();
    remoteConfig.setConfigSettingsAsync(configSettings);
    HashMap<String, Object> configDefaults = new HashMap<>();
    // Defaults cover two of the three configKeys; from_version has none here.
    configDefaults.put("delay_show_close", true);
    configDefaults.put("show_reward_video", true);
    remoteConfig.setDefaultsAsync(configDefaults);
    remoteConfig.fetchAndActivate()
      .addOnCompleteListener(new ConfigFetchListener());
  }
}
