/*
 * Dialog fragment that inflates a configurable layout and keeps its setup fields across recreation
 * by writing them to the saved-state bundle and reading them back in onCreate. In onStart it sizes
 * the window to its content, centres it, dims what lies behind, lets subclasses adjust the
 * parameters and applies the window animation. Dismissal is passed on to every registered
 * listener. Showing goes through the activity on top of the activity stack, and dismissSafely
 * either dismisses at once or queues the dismissal until onResume drains the queue.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import app.core.ActivityStack;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telneno.pet.assistant.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PetDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Layout inflated by onCreateView. It must hold a real layout id by then; after recreation it
     * comes back from the "resid" key.
     */
    public int layoutResId;
    public boolean showCloseButton = false;
    public int leftButtonId = 0;
    public int rightButtonId = 0;
    public int backgroundId = 0;
    public int buttonId = 0;

    /**
     * Applied to the window in onStart, so a subclass must change it before the dialog starts.
     */
    public int windowAnimation = R.style.PetDialogAnim;
    public ArrayList<String> stringList;
    public ArrayList<Integer> integerList;
    public ArrayList<Integer> idList;

    /**
     * Stays null until addOnDismissListener creates it; onDismiss treats null as no listeners.
     */
    public List<DialogInterface.OnDismissListener> dismissListeners;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ((v instanceof Button)) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only when the fragment is being recreated. Each key read here
        // must match a key written in onSaveInstanceState.
        if (savedInstanceState != null) {
            int resId = savedInstanceState.getInt("resid");
            // A saved 0 is ignored, which keeps whatever layout the constructor set.
            if (resId != 0) {
                this.layoutResId = resId;
            }
            showCloseButton = savedInstanceState.getBoolean("closebtn");
            leftButtonId = savedInstanceState.getInt("leftbtnid");
            rightButtonId = savedInstanceState.getInt("rightbtnid");
            backgroundId = savedInstanceState.getInt("bgid");
            buttonId = savedInstanceState.getInt("btnid");
            stringList = savedInstanceState.getStringArrayList("list");
            integerList = savedInstanceState.getIntegerArrayList("hehe");
            idList = savedInstanceState.getIntegerArrayList("ids");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(this.layoutResId, container, false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Listeners run after the base dismissal, in the order they were added.
        super.onDismiss(dialog);
        if (dismissListeners == null) {
            return;
        }

        for (DialogInterface.OnDismissListener listener : dismissListeners) {
            listener.onDismiss(dialog);
        }
    }

    /**
     * Actions deferred while the fragment is not resumed, run first-in first-out by onResume.
     */
    public LinkedList<Runnable> pendingActions = new LinkedList<>();

    @Override
    public void onResume() {
        super.onResume();
        Runnable action;
        // Each action is removed before it runs, so it runs once; anything queued during the drain
        // also runs in this loop.
        while ((action = pendingActions.poll()) != null) {
            action.run();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("resid", layoutResId);
        outState.putBoolean("closebtn", showCloseButton);
        outState.putInt("leftbtnid", leftButtonId);
        outState.putInt("rightbtnid", rightButtonId);
        outState.putInt("bgid", backgroundId);
        outState.putInt("btnid", buttonId);
        outState.putStringArrayList("list", stringList);
        outState.putIntegerArrayList("hehe", integerList);
        outState.putIntegerArrayList("ids", idList);
        // The fields are written before the base class saves its own state into the same bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        final Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取dm

            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            p.width = ViewGroup.LayoutParams.WRAP_CONTENT; // 宽度自适应内容
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER;// 重力
            // dimAmount ranges from 0 (no dimming) to 1 (fully dark), so 0.80 darkens most of the
            // screen behind the dialog.
            p.dimAmount = 0.80f;
            // The hook runs before setAttributes, so a subclass's changes override the defaults
            // set above.
            this.adjustLayoutParams(p);
            window.setAttributes(p); // 设置生效

            // set animations
            window.setWindowAnimations(this.windowAnimation);
        }
        super.onStart();
    }

    // 子类可在此调整窗口参数
    public void adjustLayoutParams(WindowManager.LayoutParams params) {
    }

    /**
     * The system recreates fragments through this no-argument constructor, so the layout id starts
     * at 0 and is then restored from saved state.
     */
    public PetDialogFragment() {
        this(0);
    }

    /**
     * 使用指定布局创建对话框
     *
     * @param layoutResId 对话框的布局资源 id
     */
    public PetDialogFragment(int layoutResId) {
        if (layoutResId != 0) {
            this.layoutResId = layoutResId;
        } else
            this.layoutResId = 0;
        setCancelable(true);
        int dialogStyle = R.style.PetDialog;
        // STYLE_NORMAL keeps the standard dialog frame and applies the PetDialog theme.
        setStyle(STYLE_NORMAL, dialogStyle);
    }

    public void addOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dismissListeners == null) {
            dismissListeners = new ArrayList<>();
        }
        dismissListeners.add(listener);
    }

    /**
     * Returns true only if show was called. Returns false when the top activity is not a
     * FragmentActivity, when the dialog is already visible, or when show throws, for example after
     * the host has saved its state.
     */
    public boolean showIfHostResumed() {
        Activity activity = ActivityStack.instance.getTopActivity();
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            FragmentManager manager = fragmentActivity.getSupportFragmentManager();

            try {
                if (!this.isVisible()) {
                    this.show(manager, "");
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    public void dismissSafely() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // dismissAllowingStateLoss avoids the exception a plain dismiss raises after state
                // is saved; the guards skip a fragment that is detached, being removed or without
                // a manager.
                if (!isDetached() && !isRemoving()) {
                    if (getFragmentManager() != null)
                        PetDialogFragment.this.dismissAllowingStateLoss();
                }
            }
        };

        if (this.isResumed()) {
            runnable.run();
        } else {
            // Deferred until the next onResume, which runs the queued dismissal.
            pendingActions.add(runnable);
        }
    }
}
