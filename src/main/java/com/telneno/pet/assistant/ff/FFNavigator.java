package com.telneno.pet.assistant.ff;

import android.app.Activity;

import app.core.ActivityStack;

import java.util.ArrayList;

public class FFNavigator {

    /**
     * Ends every open offer page, which returns the user to the screen below it.
     */
    public static void close() {
        for (Activity activity : new ArrayList<>(ActivityStack.instance.activities)) {
            if (activity instanceof FFActivity) {
                activity.finish();
            }
        }
    }
}
