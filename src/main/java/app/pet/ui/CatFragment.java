/*
 * Drives a press-and-hold pet voice screen: holding the master button or the cat button records
 * microphone audio to an .m4a file in app storage. Releasing the master button plays a random cat
 * sound, and releasing the cat button shows a random cat phrase after a random delay. Recording
 * needs microphone permission first, and then either VIP status or the one-shot recordRequested
 * pass; without either, a reward or unlock dialog opens instead. On first use by a non-VIP user, a
 * hollow guide overlay with an animated hand points at the master button until tapped, and the tap
 * stores a preference so the guide stays hidden.
 */
package app.pet.ui;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;

import app.async.MainExecutor;
import app.audio.AudioPermissions;
import app.audio.AudioPlayer;
import app.core.AppHelper;
import app.core.BaseFragment;
import app.core.RemoteConfigManager;
import app.dialog.VipHelper;
import app.dialog.WatchDialog;
import app.dialog.guide.GuideTrialDialog;
import app.dialogs.GuideHollowUpdater;

import com.telneno.pet.assistant.MainActivity;
import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.base.PetAssistantApplication;
import com.telneno.pet.assistant.ff.FFActivity;
import com.telneno.pet.assistant.ff.UnlockGuideDialog;
import com.telneno.pet.assistant.views.GuideHollowWidget;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class CatFragment extends BaseFragment {
  public ImageView masterImage;
  public ImageView catImage;
  public TextView contentText;
  public ProgressBar progressBar;
  /**
   * The recorder in use, or null when none is held; stopRecording releases it and nulls the field,
   * so the next press normally builds a new one.
   */
  public MediaRecorder recorder;
  /**
   * The file of the latest recording; it is replaced each time a press passes the gate and setup
   * reaches setOutputFile.
   */
  public File outputFile;
  /**
   * Phrases for the cat side, read from the cat_say_content array; CatSayRunnable shows one of
   * them at random.
   */
  public String[] catSayTexts;
  /**
   * Raw sound resources, one picked at random when a master-side recording ends; the nine entries
   * give indices 0 to 8.
   */
  public int[] catSoundIds;
  /**
   * Wall-clock millis when the latest recording began; used to reject holds under 1000 ms and to
   * pass the elapsed time to AudioPlayer.play.
   */
  public long recordStartTime;

  public GuideHollowWidget guideWidget;
  public ImageView handImage;
  // The hand's endless animation, cancelled once the guide is tapped or the view is destroyed.
  public ValueAnimator handAnimator;

  public ImageView vipIcon;
  /**
   * One-shot pass that lets the next startRecording record without VIP; a master-button press or a
   * rewarded WatchDialog dismissal sets it, and startRecording clears it as soon as it is used.
   */
  public boolean recordRequested;
  /**
   * Default shared preferences, read for the showGuide flag and written when the guide is tapped.
   */
  public SharedPreferences prefs;

  public CatFragment() {
    catSoundIds = new int[]{
          R.raw.cat_biewaitoule,
          R.raw.cat_bukaixin,
          R.raw.cat_chaojixiong,
          R.raw.cat_chongya,
          R.raw.cat_dajia,
          R.raw.cat_duziele,
          R.raw.cat_haoqi,
          R.raw.cat_iloveyou,
          R.raw.cat_xiaonaimao};

    // The fragment is not yet attached inside its constructor, so the strings come from the
    // application instance's resources.
    catSayTexts = PetAssistantApplication.instance.getResources().getStringArray(R.array.cat_say_content);
  }

  @Override
  public void stopPlayback() {
    AudioPlayer.getInstance().stopPlayback();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.h_fragment_translation_cat, null);
    masterImage = root.findViewById(R.id.imageView);
    catImage = root.findViewById(R.id.imageView2);
    contentText = root.findViewById(R.id.textView1);
    progressBar = root.findViewById(R.id.progress_bar);
    vipIcon = root.findViewById(R.id.vip);

    prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);

    // The VIP badge shows only for non-VIP users; the click handler checks again because status
    // can change after the view is built, and then it hides the badge instead of opening
    // FFActivity.
    vipIcon.setVisibility(VipHelper.getInstance().isVip() ? View.GONE : View.VISIBLE);
    vipIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(VipHelper.getInstance().isVip()) {
          vipIcon.setVisibility(View.GONE);
          return;
        }

        Intent intent = new Intent(hostActivity, FFActivity.class);
        startActivity(intent);
      }
    });

    final TextView masterLabel = root.findViewById(R.id.textView2);
    final View catLabel = root.findViewById(R.id.textView);

    // The guide appears only for non-VIP users whose showGuide preference is still false, which is
    // the default; tapping the guide stores true, so it does not come back.
    boolean showGuide = prefs.getBoolean("showGuide", false);
    if (!VipHelper.getInstance().isVip() && !showGuide) {
      ((MainActivity) hostActivity).bottomBar.setSelected(true);

      handImage = root.findViewById(R.id.hand);
      handImage.setVisibility(View.VISIBLE);
      guideWidget = root.findViewById(R.id.guide_hollow);
      guideWidget.setVisibility(View.VISIBLE);
      View masterButton = root.findViewById(R.id.button_master);
      // Twelve dp of guide padding in pixels, taken from the system display density and truncated
      // to int; at density 3 that is 36 px.
      int padding = (int)(Resources.getSystem().getDisplayMetrics().density * 12);
      // Aims the widget at the master button and marks it not ready; a GuideHollowUpdater then
      // runs on the button's message queue 300 ms later.
      guideWidget.targetReady = false;
      guideWidget.targetView = masterButton;
      guideWidget.padding = padding;
      masterButton.postDelayed(new GuideHollowUpdater(guideWidget), 300);

      // The hand moves up and left, 0 to 10 dp and back, each second, until the guide is tapped.
      // At density 2 the peak is 20 px.
      ValueAnimator animator = ValueAnimator.ofFloat(0, 10 * Resources.getSystem().getDisplayMetrics().density, 0);
      // With a 0, peak, 0 value set, RESTART makes each cycle begin and end at rest, so the
      // endless loop has no visible jump.
      animator.setRepeatMode(ValueAnimator.RESTART);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.setDuration(1000);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float value = (float)animation.getAnimatedValue();
          // Equal negative translation on both axes moves the hand diagonally up and to the left.
          handImage.setTranslationX(-value);
          handImage.setTranslationY(-value);
        }
      });
      animator.start();
      handAnimator = animator;

      // A tap ends the guide: it stores showGuide, hides the overlay and the hand, stops the
      // animation, calls showIfHostResumed on a new GuideTrialDialog and deselects the bottom bar
      // that was selected when the guide appeared.
      guideWidget.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          prefs.edit().putBoolean("showGuide", true).apply();
          guideWidget.setVisibility(View.GONE);
          handImage.setVisibility(View.GONE);
          handAnimator.cancel();
          GuideTrialDialog dialog = new GuideTrialDialog();
          dialog.showIfHostResumed();
          ((MainActivity) hostActivity).bottomBar.setSelected(false);
        }
      });
    }

    // Hold-to-record on the master button: press starts and release or cancel stops; returning
    // true claims the gesture, so the later up and cancel events reach this listener.
    root.findViewById(R.id.button_master).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
          case MotionEvent.ACTION_DOWN:
            masterLabel.setSelected(true);
            v.setPressed(true);
            root.findViewById(R.id.mast_item).setSelected(true);
            // The master side always sets the pass, so with permission it records without VIP;
            // only the cat button can lead to the reward or unlock dialogs.
            recordRequested = true;
            startRecording(true);
            break;
          case MotionEvent.ACTION_UP:
          // Cancel is handled like release, so a gesture taken over by a parent view still stops
          // the recorder.
          case MotionEvent.ACTION_CANCEL:
            masterLabel.setSelected(false);
            v.setPressed(false);
            root.findViewById(R.id.mast_item).setSelected(false);
            stopRecording(true);
            break;
        }

        return true;
      }
    });

    // Same hold pattern for the cat button, but recordRequested is not set, so a non-VIP press
    // records only after a rewarded dismissal.
    root.findViewById(R.id.button_cat).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
          case MotionEvent.ACTION_DOWN:
            catLabel.setSelected(true);
            v.setPressed(true);
            root.findViewById(R.id.textView1).setSelected(true);
            startRecording(false);
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            catLabel.setSelected(false);
            v.setPressed(false);
            root.findViewById(R.id.textView1).setSelected(false);
            stopRecording(false);
            break;
        }

        return true;
      }
    });

    return root;
  }

  @Override
  public void onResume() {
    super.onResume();

    //在此处更新GuideWidget是否显示
    if(guideWidget != null && VipHelper.getInstance().isVip()) {
      // A user who became VIP while away loses the guide on return; the preference is not written,
      // but the check in onCreateView also skips VIP users.
      guideWidget.setVisibility(View.GONE);
      handImage.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (handAnimator != null) handAnimator.cancel();
  }

  private void stopRecording(boolean master) {
    // Both icons return to their idle images and normal scale whichever side was held, undoing the
    // 1.5x recording state.
    Glide.with(hostActivity).load(R.mipmap.voice_master).into(masterImage);
    Glide.with(hostActivity).load(R.mipmap.voice_cat).into(catImage);
    masterImage.setScaleX(1);
    masterImage.setScaleY(1);
    catImage.setScaleX(1);
    catImage.setScaleY(1);
    // With no recorder held, as when permission was missing or the gate sent the press to a
    // dialog, only the icons are reset.
    if (null != recorder) {
      try {
        // stop comes before release, and the field is nulled so that the next press does not touch
        // a released recorder.
        recorder.stop();
        recorder.release();
        recorder = null;

        long currentTime = System.currentTimeMillis();
        // A hold under 1000 ms only shows a toast: a release 800 ms after the start gives 800 <
        // 1000, so nothing plays and no phrase appears.
        if (currentTime - recordStartTime < 1000) {
          //录音长度太小
          AppHelper.instance.showToast("The duration is too short");
        }
        else if (!master) {
          // Cat side: the progress bar replaces the text until CatSayRunnable runs after 1000 ms
          // plus up to 3000 ms; a random value of 0.5 gives a 2500 ms delay.
          progressBar.setVisibility(View.VISIBLE);
          contentText.setVisibility(View.GONE);
          MainExecutor.getInstance().postToMainDelayed(new CatSayRunnable(CatFragment.this), (long)(1000 + Math.random() * 3000));
        } else {
          try {
            // Math.random() stays below 1, so the index is always in range; with 9 sounds, 0.5
            // gives (int) 4.5, which is index 4.
            int soundResId = catSoundIds[(int) (Math.random() * catSoundIds.length)];
            AudioPlayer.Track track = new AudioPlayer.Track();
            track.resId = soundResId;
            // The second argument is the number of milliseconds since the recording began,
            // measured again at this point.
            AudioPlayer.getInstance().play(track, System.currentTimeMillis() - recordStartTime);
          }
          catch (RuntimeException exception) {
            // The recorder was already released above, so only a recorder still held is dropped.
            if (recorder != null) {
              recorder.reset();   // You can reuse the object by going back to setAudioSource() step
              recorder.release(); // Now the object cannot be reused
              recorder = null;
            }
          }
        }
      } catch (RuntimeException stopException) {
        // MediaRecorder.stop throws a RuntimeException when no valid audio was received, for
        // example after a start that failed; the recorder is then reset, released and dropped.
        recorder.reset();   // You can reuse the object by going back to setAudioSource() step
        recorder.release(); // Now the object cannot be reused
        recorder = null;
      }
    }
  }

  /**
   * Starts a hold: without microphone permission it only requests it, so the user must press again
   * after granting. With permission it stops playback, then records if the pass or VIP allows, and
   * otherwise opens a reward or unlock dialog.
   */
  private void startRecording(boolean master) {
    if(ContextCompat.checkSelfPermission(hostActivity,
          Manifest.permission.RECORD_AUDIO)
          != PackageManager.PERMISSION_GRANTED){
      AudioPermissions.requestAudioPermission(new CatRecordListener(this));
    }else {
      AudioPlayer.getInstance().stopPlayback();

      if(recordRequested || VipHelper.getInstance().isVip()) {
        AudioPlayer.getInstance().stopPlayback();

        // The pass is consumed here, so a rewarded dismissal covers only the next gated press.
        recordRequested = false;
        // The recording animation is fitted with CenterInside; the WebpDrawableTransformation
        // wrapper applies the same fit when the resource decodes as an animated WebP.
        final CenterInside transition = new CenterInside();
        Glide.with(hostActivity).load(R.raw.recording)
              .optionalCenterCrop()
              .optionalTransform(transition)
              .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transition))
              .into(master ? masterImage : catImage);
        if (master) {
          masterImage.setScaleX(1.5f);
          masterImage.setScaleY(1.5f);
        } else {
          catImage.setScaleX(1.5f);
          catImage.setScaleY(1.5f);
        }

        // The start time is taken before the recorder is set up, so setup time counts toward the
        // 1000 ms minimum.
        recordStartTime = System.currentTimeMillis();

        // A recorder left over from a failed start is reused; in the usual case stopRecording has
        // already nulled it.
        if (null == recorder) {
          recorder = new MediaRecorder();
        }
        try {
          // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
          // start.
          recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
          recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
          recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
          // The file name is the current time to the second plus .m4a, placed in the app's private
          // files directory.
          String name = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".m4a";
          File outputDir = getContext().getFilesDir(); // context being the Activity pointer
          if (!outputDir.exists()) {
            outputDir.mkdirs();
          }
          outputFile = new File(outputDir.getPath() + "/" + name);
          recorder.setOutputFile(outputFile.getPath());
          recorder.prepare();
          recorder.start();   // Recording is now started
        } catch (Exception exception) {
          // Setup or start failures are only logged; the recorder stays held, and the next
          // stopRecording reaches its outer catch path.
          exception.printStackTrace();
        }
      }else {
        // The show_reward_video remote flag picks the dialog: a WatchDialog whose dismissal copies
        // its rewarded value into recordRequested, or an UnlockGuideDialog whose dismissal shows
        // an ad to non-VIP users.
        if(RemoteConfigManager.getConfigBoolean("show_reward_video")) {
          WatchDialog dialog = new WatchDialog();
          dialog.addOnDismissListener(new CatRewardDismissListener(this, dialog));
          dialog.showIfHostResumed();
        }else {
          UnlockGuideDialog dialog = new UnlockGuideDialog();
          // The unlock dialog gets a cat sound resource as its guideResId and the non-default
          // theme.
          dialog.guideResId = R.raw.cat_iloveyou;
          dialog.isDefaultTheme = false;
          dialog.addOnDismissListener(new CatUnlockDismissListener(this));
          dialog.showIfHostResumed();
        }
      }
    }
  }
}
