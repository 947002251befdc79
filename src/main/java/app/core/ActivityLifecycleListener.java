/*
 * Keeps ActivityStack.activities in step with activity lifecycle events, so the list's last
 * element is the activity most recently created or resumed and still alive.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
  public final ActivityStack stack;

  public ActivityLifecycleListener(ActivityStack stack) {
    this.stack = stack;
  }

  public void onActivityCreated(Activity act, Bundle bundle) {
    // A new activity joins at the end and is moved again by onActivityResumed. Destroyed
    // activities are removed so the list keeps no dead activity.
    this.stack.activities.addLast(act);
  }

  public void onActivityDestroyed(Activity act) {
    this.stack.activities.remove(act);
  }

  public void onActivityPaused(Activity act) {
  }

  // Move the resumed activity to the top of the stack
  public void onActivityResumed(Activity act) {
    this.stack.activities.remove(act);
    this.stack.activities.addLast(act);
  }

  public void onActivitySaveInstanceState(Activity act, Bundle bundle) {
  }

  public void onActivityStarted(Activity act) {
  }

  public void onActivityStopped(Activity act) {
  }
}
