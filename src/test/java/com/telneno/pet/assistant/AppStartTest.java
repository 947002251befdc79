package com.telneno.pet.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.pet.ui.CatFragment;

import com.telneno.pet.assistant.ff.FFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsCatTabAndOpensOfferPageForUnpaidUser() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(fragment instanceof CatFragment);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FFActivity.class.getName(), next.getComponent().getClassName());
    }
}
