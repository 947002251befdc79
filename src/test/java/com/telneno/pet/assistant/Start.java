/*
 * Runs the app end to end in a single Robolectric test and leaves its result on standard output
 * and as image files. start() launches MainActivity, then for four one-second steps it advances
 * the main looper and builds each activity the current top activity asked to start. This lets the
 * chain of launches follow the app's own timing. Afterwards it reads the app's ActivityStack and
 * every root view known to WindowManagerGlobal. NATIVE graphics mode lets draw() produce real
 * pixels, and the qualifiers fix a 360 by 640 dp screen.
 */
package com.telneno.pet.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import app.core.ActivityStack;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app with Robolectric as its host, as a launcher would: the application from the
 * manifest, then MainActivity from the launcher intent, and each activity the app starts. After a
 * few seconds of app time it prints the activity stack and the top window's visible texts, and
 * saves a PNG of each window under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        // Runs before any activity exists, so media info is registered for any raw sound played
        // while the app starts.
        registerRawSounds();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity top = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Each pass advances one second. Then every pending start request of the current top
        // activity is built in turn, and each new activity becomes the top whose requests are read
        // next. A start requested by an activity that is no longer on top is not followed.
        for (int second = 0; second < 4; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next;
            while ((next = shadowOf(top).getNextStartedActivity()) != null) {
                // The class name comes from the intent's component. asSubclass throws if that
                // class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                top = Robolectric.buildActivity(type, next).setup().get();
            }
        }

        System.out.println("Activities, bottom to top:");
        // The finishing mark shows activities that have called finish but are still held in the
        // stack.
        for (Activity activity : ActivityStack.instance.activities) {
            System.out.println("  " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        }
        // The code treats the last root name as the top window and prints texts only for that one.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        File screens = new File("target/screens");
        screens.mkdirs();
        // Deletes the screenshots of earlier runs, so the folder holds only this run's images.
        for (File old : screens.listFiles()) {
            old.delete();
        }
        for (int i = 0; i < windows.length; i++) {
            View root = WindowManagerGlobal.getInstance().getRootView(windows[i]);
            if (i == windows.length - 1) {
                System.out.println("Visible texts of the top window (" + windows[i] + "):");
                printTexts(root);
            }
            // The root must already be laid out, because createBitmap throws on a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file name is the window index, a dash, then the root name with its ViewRootImpl
            // suffix removed and each run of characters other than letters, digits and dots turned
            // into one underscore. For example, "a/b.C/android.view.ViewRootImpl@1f" at index 0
            // becomes "0-a_b.C.png".
            File file = new File(screens, i + "-" + windows[i].replaceAll("/android.view.ViewRootImpl@.*", "").replaceAll("[^A-Za-z0-9.]+", "_") + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + file);
        }
    }

    /**
     * A device plays every raw sound; Robolectric's media player needs each one named to it.
     */
    public static void registerRawSounds() throws IllegalAccessException {
        String prefix = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        for (Field field : R.raw.class.getFields()) {
            // MediaInfo(500, 0) gives every sound a 500 ms duration and no preparation delay in
            // the shadow player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prefix + field.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /**
     * Depth-first walk that prints each non-empty TextView text in tree order. It prunes any
     * subtree whose root is not shown, and isShown is also false when an ancestor is hidden or the
     * view is detached.
     */
    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
