/*
 * A launch by an unpaid user puts CatFragment in the frame layout and asks for the offer page;
 * once that page is opened, it is the top of ActivityStack.
 */
package com.telneno.pet.assistant;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.ActivityStack;
import app.pet.ui.CatFragment;

import com.telneno.pet.assistant.ff.FFActivity;

import org.junit.Test;

public class AppStartTest extends AppTestCase {

    @Test
    public void startShowsCatTabAndOpensOfferPageForUnpaidUser() {
        MainActivity main = startMain();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof CatFragment);
        FFActivity offer = openStarted(main, FFActivity.class).get();
        assertSame(offer, ActivityStack.instance.getTopActivity());
    }
}
