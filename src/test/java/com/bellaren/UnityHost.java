/*
 * Drives the ad and billing plugins end to end under Robolectric against the default stub store,
 * printing results instead of asserting them.
 */
package com.bellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.bellaren.baidu.ShowOfferWallAd;
import com.bellaren.google.AppBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() {
		// Sends android.util.Log output, including the stubs' Unity messages, to stdout.
		ShadowLog.stream = System.out;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// Makes bindService connect to the default stub store, which refuses every purchase.
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(null, new IInAppBillingService.Stub());
		ShowOfferWallAd ads = new ShowOfferWallAd();
		ads.init(game);
		ads.showAD();
		ads.ShowBanner(1);
		ads.Load();
		ads.showFullAD();
		System.out.println("started " + shadowOf(game).getNextStartedActivity().getExtras());
		ads.ShowBanner(0);
		AppBilling billing = new AppBilling();
		billing.SetUpBilling(game);
		// Runs the queued service connection so billing setup has finished before Payment is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
		billing.Payment("com.gamebattleground.flappydunk_0.99", "host");
		System.out.println("onActivityResult " + billing.onActivityResult(1, 0, null));
		billing.OnDestroy();
		System.out.println("unbound " + shadowOf(game.getApplication()).getUnboundServiceConnections().size());
	}
}
