/*
 * Shows a two-column grid of cat sounds that plays a sound when its cell is tapped, with native ad
 * cells mixed in for users who are not VIP. CatSoundAdapter builds its list in loadItems from two
 * parallel arrays, one sound and one title per index, and adds ad slots only for non-VIP users.
 * The fragment keeps adFree so that refreshAds or onResume can rebuild that list once VIP status
 * turns on. Playback goes through the shared AudioPlayer: a tap starts a track and redraws the
 * grid, binding highlights the cell whose sound is playing, and attached sound cells redraw again
 * on stop, completion or error. Ad cells fetch their native ad on first bind and bind again once
 * the fetch calls back.
 */
package app.pet.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NativeAdLoader;
import app.audio.AudioPlayer;
import app.core.BaseFragment;
import app.dialog.VipHelper;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telneno.pet.assistant.R;
import com.telneno.pet.assistant.ff.FFActivity;

import java.util.ArrayList;
import java.util.List;

public class CatFragment2 extends BaseFragment {

    /**
     * Created in onCreateView and used by refreshAds and onResume to rebuild the list.
     */
    public CatSoundAdapter adapter;

    /**
     * Holds the VIP status read when the list was last loaded. refreshAds and onResume compare it
     * with the current status so they rebuild the list once the user becomes VIP.
     */
    public boolean adFree;
    /**
     * Badge shown only to non-VIP users when the view is created; tapping it opens FFActivity, or
     * hides it if the user has become VIP since then.
     */
    public ImageView vipBadge;

    @Override
    public void refreshAds() {
        // Reloads only on a change from non-VIP to VIP. The new list then holds no ad slots, and
        // loadItems sets adFree, so the list is reloaded once.
        if (!adFree && VipHelper.getInstance().isVip()) {
            adapter.loadItems();
        }
    }

    @Override
    public void stopSound() {
        // Stops the shared player, the same step onPause takes.
        AudioPlayer.getInstance().stopPlayback();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached here; the fragment framework adds
        // the returned view itself.
        View rootView = inflater.inflate(R.layout.h_fragment_mewo, null);

        vipBadge = rootView.findViewById(R.id.vip);
        vipBadge.setVisibility(VipHelper.getInstance().isVip() ?
                View.GONE : View.VISIBLE);
        vipBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIP status is read again at tap time, because it may have changed after the
                // badge's visibility was set.
                if (VipHelper.getInstance().isVip()) {
                    vipBadge.setVisibility(View.GONE);
                    return;
                }
                startActivity(new Intent(hostActivity, FFActivity.class));
            }
        });

        // The status at view creation; the adapter constructor's loadItems writes it again right
        // after.
        adFree = VipHelper.getInstance().isVip();

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // Two columns with no span size lookup, so each item, ad slots included, fills one cell.
        GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CatSoundAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // 8 dp turned into pixels with the system display density; at density 2.0 this is 16
            // px. Every side of every cell gets it, so neighbouring cells sit 32 px apart and the
            // outer edge keeps 16 px.
            public int spacing = (int) (8 * Resources.getSystem().getDisplayMetrics().density);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the sound when the fragment leaves the foreground, so it does not keep playing
        // behind another screen.
        AudioPlayer.getInstance().stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches VIP status gained while the fragment was paused, such as after returning from
        // the activity the badge opens.
        if (!adFree && VipHelper.getInstance().isVip()) {
            adapter.loadItems();
        }
    }

    /**
     * Each item is a NativeAdLoader used either as a sound row, with soundResId and titleResId
     * set, or as an ad slot, with adSlot set. The view type from getItemViewType picks the holder
     * class for it.
     */
    public class CatSoundAdapter extends RecyclerView.Adapter {

        /**
         * Read by loadItems at the same index as soundTitleIds, so both arrays must keep the same
         * length and order.
         */
        public int[] soundResIds = new int[]{
                R.raw.cat_biewaitoule,
                R.raw.cat_bukaixin,
                R.raw.cat_chaojixiong,
                R.raw.cat_chongya,
                R.raw.cat_dajia,
                R.raw.cat_duziele,
                R.raw.cat_haoqi,
                R.raw.cat_iloveyou,
                R.raw.cat_xiaonaimao,
        };

        public int[] soundTitleIds = new int[]{
                R.string.cat_music_1,
                R.string.cat_music_2,
                R.string.cat_music_3,
                R.string.cat_music_4,
                R.string.cat_music_5,
                R.string.cat_music_6,
                R.string.cat_music_7,
                R.string.cat_music_8,
                R.string.cat_music_9,
        };

        /**
         * Sound cell: shows a title, is selected while its sound plays, and starts that sound on
         * tap.
         */
        public class CatSoundViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public ImageView vipView;

            public CatSoundViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.textView3);
                vipView = itemView.findViewById(R.id.vip);

                // Every holder has its own listener, registered while its row is attached to the
                // window. Any stop, completion or error redraws the whole adapter, so the playing
                // highlight is cleared.
                final AudioPlayer.PlayerListener playerListener = new AudioPlayer.PlayerListener() {

                    @Override
                    public void onStart(AudioPlayer.Track track) {
                    }

                    @Override
                    public void onStop(AudioPlayer.Track track) {
                        getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete(AudioPlayer player, AudioPlayer.Track track) {
                        getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(AudioPlayer player, AudioPlayer.Track track, long current, long duration, long max, long progress) {

                    }

                    @Override
                    public void onPlaybackError(AudioPlayer player, AudioPlayer.Track track, int code, int extra) {
                        getAdapter().notifyDataSetChanged();
                    }
                };
                itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        AudioPlayer.getInstance().addListener(playerListener);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        AudioPlayer.getInstance().removeListener(playerListener);
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read before stopping: the stop redraws the list, which unbinds every
                        // holder until the next layout.
                        int position = getAdapterPosition();
                        AudioPlayer.Track current = AudioPlayer.getInstance().currentTrack;
                        if (current != null && current.playing && position != RecyclerView.NO_POSITION) {
                            // If the tapped row's sound is the one playing, it is stopped
                            // before the track below is started.
                            if (current.resId == getAdapter().items.get(position).soundResId) {
                                AudioPlayer.getInstance().stopPlayback();
                            }
                        }

                        // NO_POSITION is returned when the holder is no longer bound to a row.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }

                        // A new Track holding only the resource id; the redraw after play lets
                        // onBindViewHolder select the tapped cell by comparing currentTrack with
                        // each item.
                        AudioPlayer.Track track = new AudioPlayer.Track();
                        track.resId = getAdapter().items.get(position).soundResId;
                        AudioPlayer.getInstance().play(track, -1L);
                        getAdapter().notifyDataSetChanged();
                    }
                });
            }

            /**
             * Lets the listeners and onBindViewHolder reach the enclosing adapter's items and
             * notifyDataSetChanged.
             */
            final CatSoundAdapter getAdapter() {
                return CatSoundAdapter.this;
            }
        }


        /**
         * Rebuilt in place by loadItems; adapter positions index straight into it, so each ad slot
         * shifts the sound rows after it by one.
         */
        public List<NativeAdLoader> items = new ArrayList<>();

        /**
         * Fills the list at construction, so the grid has items as soon as setAdapter runs.
         */
        public CatSoundAdapter() {
            loadItems();
        }


        @Override
        public int getItemViewType(int position) {
            // onCreateViewHolder relies on 1 meaning the ad layout.
            if (items.get(position).adSlot) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Ad cell: binds a native ad into the UnifiedNativeAdView, fetching it on first bind.
         */
        public class CatAdViewHolder extends RecyclerView.ViewHolder {
            // ad
            public TextView headline;
            public UnifiedNativeAdView adView;
            public ImageView iconView;
            public TextView descView;
            public TextView titleView;
            public MediaView mediaView;
            public View clickView;


            public CatAdViewHolder(@NonNull View itemView) {
                super(itemView);

                headline = itemView.findViewById(R.id.headline);

                adView = itemView.findViewById(R.id.adView);
                iconView = itemView.findViewById(R.id.icon);
                descView = itemView.findViewById(R.id.desc);
                titleView = itemView.findViewById(R.id.title);

                mediaView = itemView.findViewById(R.id.mediaView);
                mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                clickView = itemView.findViewById(R.id.click_view);
            }

            /**
             * The modulo keeps the index inside the list; for a bound holder the position is
             * already below the size, so this holder's own ad slot is read.
             */
            public void bindNativeAd() {
                final NativeAdLoader nativeAdItem = items.get(getAdapterPosition() % items.size());
                // A null nativeAd means this slot has not been filled yet; the else branch fetches
                // it.
                if (nativeAdItem.nativeAd != null) {
                    if (nativeAdItem.nativeAd.getIcon() != null) {
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageDrawable(nativeAdItem.nativeAd.getIcon().getDrawable());
                    } else {
                        // INVISIBLE rather than GONE keeps the icon's space, so the layout does
                        // not shift between ads with and without icons.
                        iconView.setVisibility(View.INVISIBLE);
                    }
                    headline.setText(nativeAdItem.nativeAd.getHeadline());
                    descView.setText(nativeAdItem.nativeAd.getAdvertiser());
                    titleView.setText(nativeAdItem.nativeAd.getBody());

                    // The media view is registered and filled before setNativeAd, so the ad view
                    // knows about it when the ad is attached.
                    adView.setMediaView(mediaView);
                    mediaView.setMediaContent(nativeAdItem.nativeAd.getMediaContent());
                    adView.setNativeAd(nativeAdItem.nativeAd);

                    // set clickable view
                    adView.setClickConfirmingView(clickView);
                    // The single click_view serves as both the click-confirming view and the
                    // call-to-action view.
                    adView.setCallToActionView(clickView);

                } else {
                    // Captured so the callback can tell whether this holder has moved to another
                    // row while the ad was fetched; it binds again only if the position is
                    // unchanged, and then takes the branch above if nativeAd is now set.
                    int position = getAdapterPosition();
                    nativeAdItem.loadNativeAd(new Runnable() {
                        @Override
                        public void run() {
                            if (position == getAdapterPosition()) {
                                bindNativeAd();
                            }
                        }
                    });
                }
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 from getItemViewType is a sound cell; every other type gets the ad layout.
            if (viewType == 0) {
                return new CatSoundViewHolder(LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.item_mewo_voice,
                        parent, false));
            }

            return new CatAdViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_list_ad,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // Dispatch is by holder class, which matches the view type chosen in getItemViewType.
            if (holder instanceof CatSoundViewHolder) {
                ((CatSoundViewHolder) holder).vipView.setVisibility(View.GONE);

                // Reads the holder's adapter position rather than the position argument; both
                // index the same items list.
                NativeAdLoader item = ((CatSoundViewHolder) holder).getAdapter().items.get(((CatSoundViewHolder) holder).getAdapterPosition());

                ((CatSoundViewHolder) holder).titleView.setText(item.titleResId);

                // Selected only while the shared player is playing this item's sound. Otherwise it
                // is cleared, because recycled cells keep the state of their previous row.
                AudioPlayer.Track current = AudioPlayer.getInstance().currentTrack;
                if (current != null && current.playing &&
                        current.resId == item.soundResId) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }

            } else {
                // ad
                ((CatAdViewHolder) holder).bindNativeAd();
            }
        }

        public final void loadItems() {
            // Clearing first makes a repeated call replace the list rather than append to it. With
            // the 9 sounds and no VIP, ads follow indices 0, 4 and 8: s0, ad, s1 to s4, ad, s5 to
            // s8, ad, giving 12 items. For a VIP user the list is the 9 sounds alone.
            items.clear();

            for (int x = 0; x < soundResIds.length; x++) {
                NativeAdLoader item = new NativeAdLoader();
                item.soundResId = soundResIds[x];
                item.titleResId = soundTitleIds[x];
                items.add(item);

                // VIP status is checked during the build itself, so the ad slots match the status
                // stored in adFree just after.
                if (!VipHelper.getInstance().isVip()) {
                    // add an ad slot after every fourth item
                    if (x % 4 == 0) {
                        NativeAdLoader adSlot = new NativeAdLoader();
                        // Only adSlot is set on an ad slot; sound rows alone use soundResId and
                        // titleResId.
                        adSlot.adSlot = true;
                        items.add(adSlot);
                    }
                }
            }
            adFree = VipHelper.getInstance().isVip();
            // Redraws the grid, so a reload after becoming VIP drops the ad slots on screen too.
            notifyDataSetChanged();
        }
    }

}
