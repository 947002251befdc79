/*
 * When the WatchDialog closes, copies its rewarded value into the fragment's recordRequested, so a
 * rewarded watch lets the next gated press record without VIP.
 */
package app.pet.ui;

import android.content.DialogInterface;

import app.dialog.WatchDialog;

public class DogRewardDismissListener implements DialogInterface.OnDismissListener {
  public final DogFragment fragment;

  public final WatchDialog dialog;
  public DogRewardDismissListener(DogFragment fragment, WatchDialog dialog) {
    this.fragment = fragment;

    this.dialog = dialog;
  }
  @Override
  public void onDismiss(DialogInterface dialog) {
    fragment.recordRequested = this.dialog.rewarded;
  }
}
