/*
 * Shows the first guide step: an icon that drifts up and left in a loop, and a check button.
 * Tapping the check swaps in the checked image, stops the animation and hides the first icon. It
 * also reveals a skip text that closes this dialog and opens GuideSubscribeDialog. The animator is
 * cancelled again in onDestroy.
 */
package app.dialog.guide;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telneno.pet.assistant.R;

import app.dialogs.PetDialogFragment;

public class GuideTrialDialog extends PetDialogFragment {
  public ImageView firstIcon;
  public ImageView checkIcon;
  public TextView skipText;

  /**
   * The update listener moves whichever view this holds; it starts as firstIcon and the check tap
   * points it at secondIcon.
   */
  public ImageView currentIcon;
  public ImageView secondIcon;
  public ValueAnimator wobbleAnimator;

  public GuideTrialDialog() {
    super(R.layout.dialog_guide_trial);
  }

  @Override
  public void adjustLayoutParams(WindowManager.LayoutParams params) {
    // Only the width is set here, so the height keeps its incoming value, unlike the other guide
    // dialogs.
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.dimAmount = 0.8f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(layoutResId, container, false);

    skipText = root.findViewById(R.id.textView22);
    skipText.setVisibility(View.INVISIBLE);

    checkIcon = root.findViewById(R.id.checked);

    firstIcon = root.findViewById(R.id.imageView9);
    secondIcon = root.findViewById(R.id.imageView8);
    secondIcon.setVisibility(View.INVISIBLE);
    currentIcon = firstIcon;

    checkIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkIcon.setImageResource(R.mipmap.button_guide_trial_check);
        wobbleAnimator.cancel();
        firstIcon.setVisibility(View.GONE);
        currentIcon = secondIcon;

        skipText.setVisibility(View.VISIBLE);
        // The skip listener is set only on the check tap, so skipText stays hidden and inactive
        // until then.
        skipText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismissSafely();
            new GuideSubscribeDialog().showIfHostResumed();
          }
        });
      }
    });

    // Animates from 0 to 10 dp and back each second. For example, at density 3 the icon moves up
    // to 30 px left and 30 px up, since both translations use the negative offset.
    wobbleAnimator = ValueAnimator.ofFloat(0f, Resources.getSystem().getDisplayMetrics().density * 10f, 0f);
    wobbleAnimator.setRepeatMode(ValueAnimator.RESTART);
    wobbleAnimator.setRepeatCount(ValueAnimator.INFINITE);
    wobbleAnimator.setDuration(1000);
    wobbleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float offset = (float) animation.getAnimatedValue();
        currentIcon.setTranslationX(-offset);
        currentIcon.setTranslationY(-offset);
      }
    });
    wobbleAnimator.start();

    return root;
  }

  @Override
  public void onDestroy() {
    // The null check covers a destroy that happens before onCreateView has created the animator.
    if (wobbleAnimator != null) {
      wobbleAnimator.cancel();
    }
    super.onDestroy();
  }
}
