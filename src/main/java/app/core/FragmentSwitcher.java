/*
 * Switches which fragment is visible in one container, chosen by tag. The current fragment is
 * hidden. The target is shown if the fragment manager already holds it, or else is created from
 * fragmentClasses and added. Fragments are hidden rather than removed, so their state survives
 * switching.
 */
package app.core;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

public class FragmentSwitcher {
  public String currentTag;
  public String pendingTag;
  public BaseActivity activity;
  public FragmentManager fragmentManager;
  public int containerId;
  /**
   * Must be assigned before the first switch to a tag that has no existing fragment; the
   * constructor leaves it null.
   */
  public HashMap<String, Class<? extends BaseFragment>> fragmentClasses;

  public FragmentSwitcher(BaseActivity activity, int containerId) {
    this.activity = activity;
    this.fragmentManager = activity.getSupportFragmentManager();
    this.containerId = containerId;
  }

  /**
   * Returns 1 for an empty or null tag and 0 otherwise, including when the tag is already current.
   * If the class is unknown or its no-argument constructor throws, nothing is added, but
   * currentTag still moves to the tag.
   */
  public int showFragment(String tag) {
    if (TextUtils.isEmpty(tag))
      return 1;
    if (TextUtils.equals(this.currentTag, tag))
      return 0;

    pendingTag = null;
    BaseFragment newFrag = (BaseFragment) fragmentManager.findFragmentByTag(tag);
    BaseFragment oldFrag = (BaseFragment) fragmentManager.findFragmentByTag(currentTag);

    if (oldFrag != null)
      oldFrag.onHide();
    FragmentTransaction ft = this.fragmentManager.beginTransaction();
    ft.setCustomAnimations(0, 0, 0, 0);

    if (oldFrag != null) {
      ft.hide(oldFrag);
    }

    if (newFrag == null) {
      Class<? extends BaseFragment> cls = fragmentClasses.get(tag);
      if (cls != null){
        try {
          newFrag = cls.getConstructor().newInstance();
          newFrag.hostActivity = activity;
        }catch (Exception e){
          e.printStackTrace();
        }
      }
      if (newFrag != null) {
        newFrag.onShow();
        ft.add(this.containerId, newFrag, tag);
      }
    } else {
      newFrag.onShow();
      ft.show(newFrag);
    }

    ft.commit();
    this.currentTag = tag;
    return 0;
  }
}
