/*
 * Main screen with four tabs. Each tab shows one fragment through a FragmentSwitcher and marks its
 * button as selected. On back, VIP users exit at once, while others see an exit dialog whose
 * dismissal finishes the activity. Every onStart starts a Branch session, and a new intent
 * restarts it. Any referral channel it reports is written in the background to the default shared
 * preferences. On the first onStart of each activity instance, users who are not VIP are sent to
 * FFActivity.
 */
package com.telneno.pet.assistant;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.pet.ui.CatFragment;
import app.pet.ui.CatFragment2;
import app.pet.ui.DogFragment;
import app.pet.ui.DogFragment2;
import app.ads2.AdsHelper;
import app.async.MainExecutor;
import app.core.BaseActivity;
import app.core.BaseFragment;
import app.core.FragmentSwitcher;
import app.dialog.ExitDialog;
import app.dialog.VipHelper.BillingManager;
import app.dialogs.PetDialogFragment;

import com.telneno.pet.assistant.base.PetAssistantApplication;
import com.telneno.pet.assistant.ff.FFActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Hosts the tab fragments in R.id.frameLayout and picks the fragment class by string key.
     */
    public FragmentSwitcher tabSwitcher;
    /**
     * Button of the current tab; every tab handler clears its selected state before moving it to
     * the clicked button.
     */
    public View selectedTab;
    public View bottomBar;

    @Override
    public void onBackPressed() {
        if (BillingManager.getInstance().isVip()) {
            ExitHelper.exitApp();
        } else {
            PetDialogFragment dialog = new ExitDialog();
            // Any dismissal, including cancelling the dialog, finishes the activity.
            dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // If the dialog cannot be shown, the back press does nothing.
            dialog.showIfHostResumed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomBar = findViewById(R.id.bottom);

        setTransparentStatusBar();

        tabSwitcher = new FragmentSwitcher(this, R.id.frameLayout);

        // These keys must match the strings passed to showFragment below.
        HashMap<String, Class<? extends BaseFragment>> fragmentClasses = new HashMap<>();
        fragmentClasses.put("cat", CatFragment.class);
        fragmentClasses.put("dog", DogFragment.class);
        fragmentClasses.put("mewo", CatFragment2.class);
        fragmentClasses.put("woof", DogFragment2.class);

        tabSwitcher.fragmentClasses = fragmentClasses;

        // The starting tab "cat" is paired with button_cat being marked selected.
        tabSwitcher.showFragment("cat");
        selectedTab = findViewById(R.id.button_cat);
        selectedTab.setSelected(true);

        findViewById(R.id.button_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab.setSelected(false);
                v.setSelected(true);
                selectedTab = v;
                tabSwitcher.showFragment("cat");
            }
        });

        findViewById(R.id.button_dog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab.setSelected(false);
                v.setSelected(true);
                selectedTab = v;
                tabSwitcher.showFragment("dog");
            }
        });

        findViewById(R.id.button_mewo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab.setSelected(false);
                v.setSelected(true);
                selectedTab = v;
                tabSwitcher.showFragment("mewo");
            }
        });

        findViewById(R.id.button_woof).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab.setSelected(false);
                v.setSelected(true);
                selectedTab = v;
                tabSwitcher.showFragment("woof");
            }
        });

        AdsHelper.initUnityAds(this);
    }

    /**
     * Shared by init in onStart and reInit in onNewIntent, so both paths store the channel the
     * same way.
     */
    public Branch.BranchReferralInitListener branchInitCallback = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            if (error == null) {
                Log.d("BRANCH SDK init", referringParams.toString());

                // A missing "~channel" gives an empty string, and then nothing is stored.
                final String channel = referringParams.optString("~channel", "");
                if (!TextUtils.isEmpty(channel)) {
                    MainExecutor.getInstance().executeInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Stored under "adChannel", off the main thread.
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PetAssistantApplication.instance);
                            sp.edit().putString("adChannel", channel).apply();
                        }
                    });
                }
            } else {
                Log.i("BRANCH SDK init fail", error.getMessage());
            }
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the one in onStart, return this new
        // intent's data.
        setIntent(intent);

        Branch.sessionBuilder(this).withCallback(branchInitCallback).reInit();
    }

    /**
     * Starts false for each activity instance, so a recreated activity can launch FFActivity
     * again.
     */
    public boolean sessionStarted;

    @Override
    public void onStart() {
        super.onStart();

        // The intent's data is passed to Branch, or null when there is no intent.
        Branch.sessionBuilder(this).withCallback(branchInitCallback).withData(getIntent() != null ? getIntent().getData() : null).init();

        if (!sessionStarted) {
            sessionStarted = true;
            if (!BillingManager.getInstance().isVip()) {
                Intent intent = new Intent(this, FFActivity.class);
                startActivity(intent);
            }
        }
    }
}
