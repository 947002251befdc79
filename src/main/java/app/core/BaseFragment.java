package app.core;

import androidx.fragment.app.Fragment;

import app.audio.AudioPlayer;

/**
 * A tab of MainActivity. FragmentSwitcher sets hostActivity when it builds the tab, and calls
 * onHide and onShow as the tabs switch; a hidden tab keeps its view.
 */
public class BaseFragment extends Fragment {
    public BaseActivity hostActivity;

    /**
     * A tab shown again re-checks its ads. A tab that is only being added has no view yet and
     * builds its list fresh.
     */
    public void onShow() {
        if (getView() != null) {
            refreshAds();
        }
    }

    public void onHide() {
        stopPlayback();
    }

    public void stopPlayback() {
        stopSound();
    }

    /**
     * Every tab plays through the shared AudioPlayer, so stopping it silences the tab.
     */
    public void stopSound() {
        AudioPlayer.getInstance().stopPlayback();
    }

    public void refreshAds() {
    }
}
