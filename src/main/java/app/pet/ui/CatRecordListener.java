/*
 * Permission callback for CatFragment's microphone request; it keeps no fragment reference and
 * ignores the result.
 */
package app.pet.ui;

import app.audio.AudioPermissions;

public class CatRecordListener implements AudioPermissions.AudioPermissionListener {
  public CatRecordListener(CatFragment fragment) { }

  @Override
  public void onResult(boolean grant) {
  }
}
