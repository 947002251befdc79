package com.telneno.pet.assistant;

import android.app.Activity;

import app.core.ActivityStack;

import java.util.ArrayList;

public class ExitHelper {

    /**
     * Leaves the app by finishing every activity that ActivityStack tracks.
     */
    public static void exitApp() {
        // A copy, since each activity leaves the list when it is destroyed.
        for (Activity activity : new ArrayList<>(ActivityStack.instance.activities)) {
            activity.finish();
        }
    }
}
