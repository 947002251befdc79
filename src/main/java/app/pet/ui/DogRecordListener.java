/*
 * Permission callback for DogFragment's microphone request; it keeps no fragment reference and
 * ignores the result.
 */
package app.pet.ui;

import app.audio.AudioPermissions;

public class DogRecordListener implements AudioPermissions.AudioPermissionListener {
  public DogRecordListener(DogFragment fragment) { }

  @Override
  public void onResult(boolean grant) {
  }
}
