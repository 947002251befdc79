/*
 * Runs after the delay posted by DogFragment.stopRecording; it hides the progress bar and shows a
 * random dog phrase, with an index always below the array length.
 */
package app.pet.ui;

import android.view.View;

public class DogSayRunnable implements Runnable {
  public final DogFragment fragment;

  public DogSayRunnable(DogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.progressBar.setVisibility(View.GONE);
    fragment.dogContentText.setVisibility(View.VISIBLE);
    fragment.dogContentText.setText(fragment.dogSayTexts[(int) (Math.random() * fragment.dogSayTexts.length)]);
  }
}
