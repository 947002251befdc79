/*
 * When the WatchDialog closes, copies its rewarded value into the fragment's recordRequested, so a
 * rewarded watch lets the next gated press record without VIP.
 */
package app.pet.ui;

import android.content.DialogInterface;

import app.dialog.WatchDialog;

public class CatRewardDismissListener implements DialogInterface.OnDismissListener {
  public final CatFragment fragment;
  public final WatchDialog dialog;

  public CatRewardDismissListener(CatFragment fragment, WatchDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    fragment.recordRequested = this.dialog.rewarded;
  }
}
