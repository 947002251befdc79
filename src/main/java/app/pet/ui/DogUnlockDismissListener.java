/*
 * When the UnlockGuideDialog closes, shows an ad through AdManager unless the user is VIP; it
 * never sets recordRequested.
 */
package app.pet.ui;

import android.content.DialogInterface;

import app.ads2.AdManager;
import app.dialog.VipHelper;

public class DogUnlockDismissListener implements DialogInterface.OnDismissListener {
  public DogUnlockDismissListener(DogFragment fragment) { }

  @Override
  public void onDismiss(DialogInterface dialog) {
    if(!VipHelper.getInstance().isVip()) {
      AdManager.INSTANCE.showAd();
    }
  }
}
