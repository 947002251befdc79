/*
 * Process-wide singleton list of live activities, ordered by last creation or resume. init
 * registers the listener that fills the list, and getTopActivity returns null while the list is
 * empty.
 */
package app.core;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;

public class ActivityStack {
  public Application application;
  public LinkedList<Activity> activities = new LinkedList<>();
  public static ActivityStack instance = new ActivityStack();

  public static void init(Application application) {
    instance.application = application;
    application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(instance));
  }

  public Activity getTopActivity() {
    return this.activities.size() > 0 ? this.activities.getLast() : null;
  }
}
