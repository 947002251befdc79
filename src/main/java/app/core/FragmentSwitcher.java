package app.core;

import android.text.TextUtils;

import b.j.d.q;
import b.j.d.y;

import java.util.HashMap;

public class FragmentSwitcher {
  public String currentTag;
  public String pendingTag;
  public BaseActivity activity;
  public q fragmentManager;
  public int containerId;
  public HashMap<String, Class<? extends BaseFragment>> fragmentClasses;

  public FragmentSwitcher(BaseActivity activity, int containerId) {
    this.activity = activity;
    this.fragmentManager = activity.k();
    this.containerId = containerId;
  }

  /**
   * Returns 1 only for an empty tag and 0 otherwise, even when no fragment exists or can be built
   * for the tag.
   */
  public int showFragment(String tag) {
    if (TextUtils.isEmpty(tag))
      return 1;
    if (TextUtils.equals(this.currentTag, tag))
      return 0;

    pendingTag = null;
    BaseFragment newFrag = (BaseFragment) fragmentManager.I(tag);
    BaseFragment oldFrag = (BaseFragment) fragmentManager.I(currentTag);

    if (oldFrag != null)
      oldFrag.onHide();
    b.j.d.a_2 ft = new b.j.d.a_2(this.fragmentManager);
    ft.b_4 = 0;
    ft.c_4 = 0;
    ft.d = 0;
    ft.e_3 = 0;

    if (oldFrag != null) {
      q oldManager = oldFrag.mFragmentManager;
      if (oldManager != null && oldManager != ft.q_2) {
        throw new IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment "
            + oldFrag.toString() + " is already attached to a FragmentManager.");
      }
      // op 4: hide
      ft.b(new y.a_2(4, oldFrag));
    }

    // Fragments are built lazily from fragmentClasses, which must be set by then, so each class
    // needs a public no-argument constructor.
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
      // If construction fails, the old fragment is still hidden and currentTag still becomes tag.
      if (newFrag != null) {
        newFrag.onShow();
        // op 1: add
        ft.e(this.containerId, newFrag, tag, 1);
      }
    } else {
      newFrag.onShow();
      q newManager = newFrag.mFragmentManager;
      if (newManager != null && newManager != ft.q_2) {
        throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment "
            + newFrag.toString() + " is already attached to a FragmentManager.");
      }
      // op 5: show
      ft.b(new y.a_2(5, newFrag));
    }

    ft.d();
    // Set after commit, so a repeat call with the same tag returns early.
    this.currentTag = tag;
    return 0;
  }
}
