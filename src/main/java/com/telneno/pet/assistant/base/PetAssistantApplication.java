/*
 * Sets up app-wide services once per process: remote config, Branch, the billing singleton,
 * activity tracking and mobile ads.
 */
package com.telneno.pet.assistant.base;

import android.app.Application;

import app.ads2.AdsHelper;
import app.core.ActivityStack;
import app.core.RemoteConfigManager;
import app.dialog.VipHelper.BillingManager;

import io.branch.referral.Branch;

public class PetAssistantApplication extends Application {

    public static PetAssistantApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below, so the static instance is already set while those
        // services start.
        instance = this;
        RemoteConfigManager.initRemoteConfig(this);
        Branch.getAutoInstance(this);
        BillingManager.getInstance();
        ActivityStack.init(this);
        AdsHelper.initMobileAds(this);
    }
}
