/*
 * Works like the cat screen, for a dog: holding the master button or the dog button records
 * microphone audio to an .m4a file. Releasing the master button plays a random dog sound, and
 * releasing the dog button shows a random dog phrase after a random delay. startRecording checks
 * permission, then records through beginRecording when the user is VIP or the one-shot
 * recordRequested pass is set; otherwise it opens a reward or unlock dialog. Here the dog button
 * sets the pass on every press, so it is the master button that needs VIP or a reward.
 */
package app.pet.ui;

import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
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

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.base.PetAssistantApplication;
import com.telneno.pet.assistant.ff.FFActivity;
import com.telneno.pet.assistant.ff.UnlockGuideDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class DogFragment extends BaseFragment {
  public ImageView masterImage;
  public ImageView dogImage;
  public TextView dogContentText;
  public ProgressBar progressBar;
  public String[] dogSayTexts;
  /**
   * Raw sound resources for the master side; the eight entries give random indices 0 to 7.
   */
  public int[] dogSoundIds;
  public MediaRecorder recorder;
  public File outputFile;
  /**
   * Wall-clock millis when the latest recording began; it drives the 1000 ms minimum and the
   * elapsed time passed to AudioPlayer.play.
   */
  public long recordStartTime;

  public ImageView vipIcon;

  /**
   * One-shot pass consumed by startRecording; the dog button and a rewarded WatchDialog dismissal
   * set it.
   */
  public boolean recordRequested;

  public DogFragment() {
    dogSoundIds = new int[]{
          R.raw.dog_haokan,
          R.raw.dog_haoqi,
          R.raw.dog_kuailai,
          R.raw.dog_shangxin,
          R.raw.dog_shuaiqi,
          R.raw.dog_wanyiwan,
          R.raw.dog_wujingdacai,
          R.raw.dog_youxian
    };

    // The fragment is not attached in its constructor, so the phrases come from the application
    // instance's resources.
    dogSayTexts = PetAssistantApplication.instance.getResources().getStringArray(R.array.dog_say_content);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.h_fragment_translation_dog, null);
    masterImage = root.findViewById(R.id.imageView);
    dogImage = root.findViewById(R.id.imageView2);
    dogContentText = root.findViewById(R.id.dog_content);
    progressBar = root.findViewById(R.id.progress_bar);
    // The progress bar starts hidden and shows only while a dog phrase is pending.
    progressBar.setVisibility(View.GONE);
    vipIcon = root.findViewById(R.id.vip);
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
    final View dogLabel = root.findViewById(R.id.textView);

    // Hold-to-record on the master button; returning true claims the gesture, so the release or
    // cancel reaches this listener and stops the recorder.
    root.findViewById(R.id.button_master).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
          case MotionEvent.ACTION_DOWN:
            masterLabel.setSelected(true);
            v.setPressed(true);
            root.findViewById(R.id.mast_item).setSelected(true);
            startRecording(true);
            // Whenever the permission is still not granted after startRecording, a request is made
            // with a listener that ignores the result.
            if(ContextCompat.checkSelfPermission(root.getContext(),
                  Manifest.permission.RECORD_AUDIO)
                  != PackageManager.PERMISSION_GRANTED){
              AudioPermissions.requestAudioPermission(new AudioPermissions.AudioPermissionListener() {
                @Override
                public void onResult(boolean grant) {
                }
              });
            }

            break;
          case MotionEvent.ACTION_UP:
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

    root.findViewById(R.id.button_cat).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
          case MotionEvent.ACTION_DOWN:
            dogLabel.setSelected(true);
            v.setPressed(true);
            root.findViewById(R.id.dog_content).setSelected(true);
            // The dog side always sets the pass, so with permission it records without VIP; master
            // presses by non-VIP users lead to the dialogs.
            recordRequested = true;
            startRecording(false);
            if(ContextCompat.checkSelfPermission(root.getContext(),
                  Manifest.permission.RECORD_AUDIO)
                  != PackageManager.PERMISSION_GRANTED){
              AudioPermissions.requestAudioPermission(new AudioPermissions.AudioPermissionListener() {
                @Override
                public void onResult(boolean grant) {
                }
              });
            }
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            dogLabel.setSelected(false);
            v.setPressed(false);
            root.findViewById(R.id.dog_content).setSelected(false);
            stopRecording(false);
            break;
        }

        return true;
      }
    });

    return root;
  }

  /**
   * Records into a new file; callers must already hold the microphone permission and have switched
   * the icons. The start time is taken before setup, so setup time counts toward the 1000 ms
   * minimum.
   */
  private void beginRecording() {
    recordStartTime = System.currentTimeMillis();

    if (null == recorder) {
      recorder = new MediaRecorder();
    }
    try {
      // MediaRecorder needs this order: source, output format, encoder, output file, prepare,
      // start.
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      // The name is the current time to the second plus .m4a, stored in the app's private files
      // directory.
      String name = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".m4a";
      File outputDir = getContext().getFilesDir();
      if (!outputDir.exists()) {
        outputDir.mkdirs();
      }
      outputFile = new File(outputDir.getPath() + "/" + name);
      recorder.setOutputFile(outputFile.getPath());
      recorder.prepare();
      recorder.start();   // Recording is now started
    } catch (Exception exception) {
      // Failures are only logged; a recorder that never started is still held, and the next
      // stopRecording goes through its outer catch.
      exception.printStackTrace();
    }
  }

  private void stopRecording(boolean master) {
    // Both icons return to their idle images and scale 1 whichever side was held.
    Glide.with(hostActivity).load(R.mipmap.voice_master).into(masterImage);
    Glide.with(hostActivity).load(R.mipmap.voice_dog).into(dogImage);
    masterImage.setScaleX(1);
    masterImage.setScaleY(1);
    dogImage.setScaleX(1);
    dogImage.setScaleY(1);
    // With no recorder held, because permission was missing or the gate opened a dialog, only the
    // icons are reset.
    if (null != recorder) {
      try {
        recorder.stop();
        recorder.release();
        recorder = null;

        long currentTime = System.currentTimeMillis();
        // Holds under 1000 ms only show a toast: a release at 800 ms gives 800 < 1000, so no sound
        // or phrase follows.
        if (currentTime - recordStartTime < 1000) {
          //录音长度太小
          AppHelper.instance.showToast("The duration is too short");
        }
        else if (!master) {
          // Dog side: the progress bar shows until DogSayRunnable runs after 1000 to just under
          // 4000 ms; a random value of 0.25 gives 1750 ms.
          progressBar.setVisibility(View.VISIBLE);
          dogContentText.setVisibility(View.GONE);
          MainExecutor.getInstance().postToMainDelayed(new DogSayRunnable(DogFragment.this), (long)(1000 + Math.random() * 3000));
        } else {
          try {
            // With 8 sounds, a random value of 0.5 gives (int) 4.0, which is index 4; the result
            // is always below 8.
            int soundResId = dogSoundIds[(int) (Math.random() * dogSoundIds.length)];
            AudioPlayer.Track track = new AudioPlayer.Track();
            track.resId = soundResId;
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
        // MediaRecorder.stop throws a RuntimeException when no valid audio was received; the
        // recorder is then reset, released and dropped.
        recorder.reset();   // You can reuse the object by going back to setAudioSource() step
        recorder.release(); // Now the object cannot be reused
        recorder = null;
      }
    }
  }

  /**
   * Without microphone permission, only requests it, so that press does not record. With
   * permission, it stops playback and then either records or routes the press to a reward or
   * unlock dialog.
   */
  private void startRecording(boolean master) {
    if(ContextCompat.checkSelfPermission(hostActivity,
          Manifest.permission.RECORD_AUDIO)
          != PackageManager.PERMISSION_GRANTED){
      AudioPermissions.requestAudioPermission(new DogRecordListener(this));
    }else {
      AudioPlayer.getInstance().stopPlayback();

      if(recordRequested || VipHelper.getInstance().isVip()) {
        // Consuming the pass here means a rewarded dismissal covers only the next gated press.
        recordRequested = false;
        // CenterInside fits the recording animation, and the WebpDrawableTransformation wrapper
        // applies it to animated WebP frames too.
        final CenterInside transition = new CenterInside();
        Glide.with(hostActivity).load(R.raw.recording)
              .optionalTransform(transition)
              .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transition))
              .into(master ? masterImage : dogImage);
        if (master) {
          masterImage.setScaleX(1.5f);
          masterImage.setScaleY(1.5f);
        } else {
          dogImage.setScaleX(1.5f);
          dogImage.setScaleY(1.5f);
        }

        beginRecording();
      }else {
        // The remote flag picks between a WatchDialog, whose dismissal hands its rewarded value to
        // recordRequested, and an UnlockGuideDialog, whose dismissal shows an ad to non-VIP users.
        if(RemoteConfigManager.getConfigBoolean("show_reward_video")) {
          WatchDialog dialog = new WatchDialog();
          dialog.addOnDismissListener(new DogRewardDismissListener(this, dialog));
          dialog.showIfHostResumed();
        }else {
          UnlockGuideDialog dialog = new UnlockGuideDialog();
          // The unlock dialog gets a dog sound resource as its guideResId.
          dialog.guideResId = R.raw.dog_haokan;
          dialog.addOnDismissListener(new DogUnlockDismissListener(this));
          dialog.showIfHostResumed();
        }
      }
    }
  }
}
