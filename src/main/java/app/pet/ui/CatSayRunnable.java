/*
 * Runs after the delay posted by CatFragment.stopRecording; it hides the progress bar and shows a
 * random phrase, with an index that stays below the array length.
 */
package app.pet.ui;

import android.view.View;

public class CatSayRunnable implements Runnable {
  public final CatFragment fragment;

  public CatSayRunnable(CatFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.progressBar.setVisibility(View.GONE);
    fragment.contentText.setVisibility(View.VISIBLE);
    fragment.contentText.setText(fragment.catSayTexts[(int) (Math.random() * fragment.catSayTexts.length)]);
  }
}
