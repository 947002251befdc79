/*
 * A full-screen dialog fragment offering the "com.pet.assistant.free" purchase, with a themed
 * header, a price, a voice sample button and an auto-scrolling chat ticker. onCreateView builds
 * everything: it registers an audio listener and fills a RecyclerView from PetChatAdapter, which
 * repeats the guide_pet_chat messages 5000 times. It also starts a main-thread runnable that
 * smooth-scrolls one item every 2 to 3 seconds through CustomLinearLayoutManager. Tapping the
 * voice area plays guideResId and swaps in an animated image, and the listener restores the static
 * icon when playback stops or fails. The close button and every purchase outcome end in
 * dismissSafely, and onDestroy removes the listener and stops playback.
 */
package com.telneno.pet.assistant.ff;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;

import app.async.MainExecutor;
import app.async.Promise;
import app.audio.AudioPlayer;
import app.core.ActivityStack;
import app.core.AppHelper;
import app.core.RemoteConfigManager;
import app.dialog.VipHelper.BillingManager;
import app.dialogs.PetDialogFragment;

import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.base.PetAssistantApplication;
import com.telneno.pet.assistant.views.ThemeColorTextView;
import com.telneno.pet.assistant.views.RoundFrameLayout;

import java.util.List;

public class UnlockGuideDialog extends PetDialogFragment {

    /**
     * Read when the voice area is tapped, not at creation, so a value set later still applies to
     * the next tap.
     */
    public int guideResId = R.raw.cat_iloveyou;

    public UnlockGuideDialog() {
        super(R.layout.dialog_guide);
    }

    @Override
    public void adjustLayoutParams(WindowManager.LayoutParams layoutParams) {
        // Both dimensions match the parent, so the dialog window covers the screen.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Read only in onCreateView to pick the default or cat header images, so it must be set before
     * the view is created.
     */
    public boolean isDefaultTheme = true;

    /**
     * These view fields stay null until onCreateView assigns them.
     */
    public RecyclerView chatList;
    public ImageView redPoint;
    public ImageView voiceImage;


    /**
     * Registered with the shared AudioPlayer in onCreateView and removed in onDestroy. Only stop
     * and error do anything, and both put the static voice icon back.
     */
    public AudioPlayer.PlayerListener playerListener = new AudioPlayer.PlayerListener() {
        @Override
        public void onStart(AudioPlayer.Track track) {

        }

        @Override
        public void onProgress(AudioPlayer audioPlayer, AudioPlayer.Track track, long currentPosition, long bufferedDuration, long currentDuration, long totalDuration) {

        }

        @Override
        public void onComplete(AudioPlayer audioPlayer, AudioPlayer.Track track) {

        }

        @Override
        public void onStop(AudioPlayer.Track track) {
            // voiceImage is assigned in onCreateView after this listener is registered, so a
            // callback may arrive while it is still null.
            if (voiceImage != null) {
                voiceImage.setImageResource(R.mipmap.guide_voice);
                // Loading through Glide as well replaces Glide's pending request on this view,
                // which is the animated image started by the tap handler.
                Glide.with(voiceImage).load(R.mipmap.guide_voice).into(voiceImage);
            }
        }

        @Override
        public void onPlaybackError(AudioPlayer audioPlayer, AudioPlayer.Track track, int what, int extra) {
            if (voiceImage != null) {
                voiceImage.setImageResource(R.mipmap.guide_voice);
                Glide.with(voiceImage).load(R.mipmap.guide_voice).into(voiceImage);
            }
        }
    };

    public static class CustomLinearLayoutManager extends LinearLayoutManager {

        /**
         * calculateSpeedPerPixel returns scrollSpeed divided by densityDpi. For example, 3600 / 480 is 7.5, and 800 /
         * 480 is about 1.67.
         */
        public float scrollSpeed = 3600;
        /**
         * Created on the first smoothScrollToPosition call and kept for later ones.
         */
        public LinearSmoothScroller smoothScroller;

        public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // One scroller is created lazily and reused. Each call only retargets it through its
            // target position before startSmoothScroll.
            if (smoothScroller == null) {
                smoothScroller = new SpeedSmoothScroller(recyclerView.getContext());
            }
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        public class SpeedSmoothScroller extends LinearSmoothScroller {
            public SpeedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel, so a higher scrollSpeed gives a slower
                // scroll. At 800 and densityDpi 480, a 300 px item takes about 500 ms.
                return scrollSpeed / displayMetrics.densityDpi;
            }
        }
    }

    /**
     * An inner class, so its view holders can read the fragment's chatList to size themselves.
     */
    public class PetChatAdapter extends RecyclerView.Adapter {
        /**
         * This reads through the static application instance, so it needs
         * PetAssistantApplication.onCreate to have run. The array must not be empty, because
         * onBindViewHolder takes the position modulo its length.
         */
        public String[] chatMessages = PetAssistantApplication.instance.getResources().getStringArray(R.array.guide_pet_chat);

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each item is a single text view built in code, with no layout inflation.
            ThemeColorTextView textView = new ThemeColorTextView(parent.getContext());
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            // The same color given twice, matching the item_1 text view set up in onCreateView.
            textView.setColors(new int[]{0x78002575, 0x78002575});
            // These MATCH_PARENT params are only a starting point. The holder's posted runnable
            // replaces them with chatList's measured size.
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ChatViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ChatViewHolder) holder).textView.setText(chatMessages[position % chatMessages.length]);
        }

        @Override
        public int getItemCount() {
            // The count is length times 5000, so 6 messages give 30000 items. onBindViewHolder cycles through the
            // same messages by modulo, so the ticker never visibly ends.
            return chatMessages.length * 5000;
        }

        public class ChatViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public ChatViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = (TextView) itemView;
                // Posted so the sizes are read later, once chatList has been measured. Each item
                // then is as large as the whole list, so one message fills the ticker.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        layoutParams.width = chatList.getWidth();
                        layoutParams.height = chatList.getHeight();
                        itemView.setLayoutParams(layoutParams);
                    }
                });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container. The fragment attaches the returned view
        // itself.
        View rootView = inflater.inflate(layoutResId, container, false);
        // Registered before voiceImage is looked up below, which is why the listener checks it for
        // null.
        AudioPlayer.getInstance().addListener(playerListener);
        AppHelper.instance.logEvent("func_unlock_view");
        RoundFrameLayout roundFrameLayout = rootView.findViewById(R.id.round_frame);
        // A radius of 28 dp in pixels, the same as on the activity's round frame.
        roundFrameLayout.setRadius((int) (Resources.getSystem().getDisplayMetrics().density * 28));
        ImageView top = rootView.findViewById(R.id.imageView19);
        ImageView left = rootView.findViewById(R.id.imageView17);
        if (isDefaultTheme) {
            top.setImageResource(R.mipmap.guide_top_2);
            left.setImageResource(R.mipmap.icon_guide_dialog_left);
        } else {
            top.setImageResource(R.mipmap.guide_top_2_cat);
            left.setImageResource(R.mipmap.icon_guide_dialog_left_cat);
        }

        redPoint = rootView.findViewById(R.id.red_point);
        voiceImage = rootView.findViewById(R.id.voice_image);

        chatList = rootView.findViewById(R.id.item_2);
        chatList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        RecyclerView.Adapter adapter = new PetChatAdapter();
        chatList.setAdapter(adapter);

        ThemeColorTextView textView = rootView.findViewById(R.id.item_1);
        textView.setColors(new int[]{0x78002575, 0x78002575});

        TextView price = rootView.findViewById(R.id.textView29);
        AppHelper.instance.showPrice(price);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(rootView.getContext());
        // 800 replaces the default 3600, so calculateSpeedPerPixel returns 800 / densityDpi instead.
        layoutManager.scrollSpeed = 800;
        // The scrolling runnable reads positions from this layoutManager, so it has to be the
        // manager actually set on chatList.
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(new PetChatAdapter());

        View close = rootView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        RemoteConfigManager.runWhenConfigReady(new Runnable() {
            @Override
            public void run() {
                // If the fragment has been detached by the time config is ready, the close button
                // is left as it is.
                if (isDetached()) return;

                if (RemoteConfigManager.getConfigBoolean("delay_show_close")) {
                    ImageView view = rootView.findViewById(R.id.close);
                    // Hidden for 3000 ms with INVISIBLE, so the layout does not shift when it
                    // reappears.
                    view.setVisibility(View.INVISIBLE);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.VISIBLE);
                        }
                    }, 3000);
                }
            }
        });

        View view = rootView.findViewById(R.id.linearLayout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.instance.logEvent("func_unlock_click");
                // The purchase uses the top activity from ActivityStack, not the
                // fragment's activity. The dialog is dismissed whatever the outcome, after the
                // recovery dialog's OK when isRecovered() is true.
                BillingManager.getInstance().purchase(ActivityStack.instance.getTopActivity(), "com.pet.assistant.free").addCallback(new Promise.SettledListener<List<Purchase>>() {
                    @Override
                    public void onSettled(@NonNull Promise<List<Purchase>> promise) {
                        if (promise.isSuccess()) {
                            AppHelper.instance.logEvent("func_unlock_purchase");
                        }
                        if (BillingManager.getInstance().isRecovered()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.instance.getTopActivity());
                            builder.setTitle(R.string.google_title);
                            builder.setMessage(R.string.google_recovered);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissSafely();
                                }
                            });
                            builder.show();
                        } else {
                            dismissSafely();
                        }
                    }
                });
            }
        });


        View constraintLayout3 = rootView.findViewById(R.id.constraintLayout3);
        constraintLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap hides the red dot. Nothing here shows it again.
                redPoint.setVisibility(View.GONE);
                AudioPlayer.Track track = new AudioPlayer.Track();
                track.resId = guideResId;
                // The track is built from guideResId at tap time.
                AudioPlayer.getInstance().play(track, -1);
                CenterInside transform = new CenterInside();
                // Applies CenterInside to still images and, through WebpDrawableTransformation, to
                // animated WebP frames as well. The player listener puts the static icon back when
                // playback stops or fails.
                Glide.with(v).load(R.raw.voice).optionalCenterCrop().optionalTransform(transform).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transform)).into(voiceImage);
            }
        });

        // Advances the chat list by one item every 2-3 seconds, wrapping to the start.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Once dismissed or detached, the runnable returns without rescheduling, which
                // ends the loop.
                if (!isAdded()) return;
                // Targets one past the first visible item. With a count of 30000, a first visible
                // item of 29999 gives 30000, which is not below the count, so the target wraps to
                // 0.
                int position = layoutManager.findFirstVisibleItemPosition();
                ++position;
                if (position >= chatList.getAdapter().getItemCount()) {
                    position = 0;
                }
                // The scroll is skipped while layout is suppressed, but the next step is still
                // scheduled.
                chatList.smoothScrollToPosition(position);
                // The runnable reschedules itself after a random 2000 to 3000 ms.
                MainExecutor.getInstance().postToMainDelayed(this, (long) (2000 + Math.random() * 1000));
            }
        };

        // The first step runs on the next main-thread turn, with no delay.
        MainExecutor.getInstance().postToMain(runnable);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed before stopping, so this destroyed fragment no longer gets callbacks from the
        // shared player. Stopping ends any voice sample the dialog started.
        AudioPlayer.getInstance().removeListener(playerListener);
        AudioPlayer.getInstance().stopPlayback();
    }
}
