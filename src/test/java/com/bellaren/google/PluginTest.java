/*
 * Checks the offer-wall plugin's ad layout and the billing path into Unity by reading what the
 * stubs log, captured by Robolectric's ShadowLog, and comparing it with exact expected text.
 */
package com.bellaren.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.bellaren.baidu.ShowOfferWallAd;
import com.bellaren.google.util.IabHelper;
import com.bellaren.google.util.Purchase;

import java.security.*;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	static final String SKU = "sku";
	Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	AppBilling billing = new AppBilling();

	/**
	 * Messages logged under one tag, in the order they were logged.
	 */
	List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
	}

	@Test
	public void offerWallsShowCloseRefillAndOpen() {
		ShowOfferWallAd ads = new ShowOfferWallAd();
		ads.init(game);
		ads.showAD();
		ads.ShowBanner(1);
		ads.Load();
		ads.ShowBanner(0);
		// The first two SimpleOfferWall entries are skipped; the rest show each wall being shown
		// and refilled, and then the second one being closed.
		assertEquals("[showing 136295: 0 ready, 6 shown at 0,0 width 0, showing 136311: 0 ready, 1 shown at 16,385 width 288, "
				+ "filled 136295: 6 ready, 6 shown at 0,0 width 0, filled 136311: 1 ready, 1 shown at 16,385 width 288, "
				+ "closed 136311: 1 ready, 0 shown at 16,385 width 288]", log("SimpleOfferWall").subList(2, 7).toString());
		ads.showFullAD();
		assertEquals("#Intent;component=org.robolectric.default/com.duapps.ad.offerwall.ui.OfferWallAct;i.pid=151675;i.select_tab_id=1;B.display_home_as_up=true;end",
				shadowOf(game).getNextStartedActivity().toUri(0));
	}

	/**
	 * Rebinds to the given store and idles the main looper so onServiceConnected has run before
	 * the next billing call.
	 */
	void setUp(IInAppBillingService.Stub store) {
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(null, store);
		billing.SetUpBilling(game);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlyPaidAndSignedPurchasesReachUnity() throws Exception {
		// The default stub refuses buy intents, so no purchase is pending and request code 1 is
		// expected to go unclaimed.
		setUp(new IInAppBillingService.Stub());
		billing.Payment(SKU, "p");
		assertFalse(billing.onActivityResult(1, 0, null));
		// The default stub answers a consume with 8, and "{}" has no productId; the expected Unity
		// log shows this as eCode 8 with the message "Consume of ".
		billing.mHelper.consumeAsync(new Purchase("{}", ""), billing.mConsumeFinishedListener);
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String json = "{\"productId\":\"" + SKU + "\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(json.getBytes());
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), 0));
		// This store gives a buy intent without RESPONSE_CODE, which reads as 0, and accepts every
		// consume.
		setUp(new IInAppBillingService.Stub() {
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle b = new Bundle();
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(game, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return b;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return 0;
			}
		});
		billing.Payment(SKU, "p");
		billing.Payment(SKU, "p");
		assertTrue(billing.onActivityResult(10001, Activity.RESULT_OK, data));
		// A helper holding the test public key, so the signed data verifies here.
		IabHelper helper = new IabHelper(game, Base64.encodeToString(keys.getPublic().getEncoded(), 0));
		helper.startSetup(result -> {});
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder got = new StringBuilder();
		// Appends the SKU for a verified purchase and the response code otherwise, so the two
		// flows below should give "sku" and then "-1003".
		IabHelper.OnIabPurchaseFinishedListener listener = (result, purchase) -> got.append(purchase == null ? result.getResponse() : purchase.getSku());
		helper.launchPurchaseFlow(game, SKU, 7, listener, "");
		helper.handleActivityResult(7, Activity.RESULT_OK, data);
		helper.launchPurchaseFlow(game, SKU, 7, listener, "");
		// The added space changes the signed bytes, so verification fails while the store code is
		// still 0; putExtra also changes data for the later onActivityResult check.
		helper.handleActivityResult(7, Activity.RESULT_OK, data.putExtra("INAPP_PURCHASE_DATA", json + " "));
		assertEquals(SKU + "-1003", got.toString());
		// Consume now returns 0, which gives the OnPaymentSuccess entry in the expected log.
		billing.mHelper.consumeAsync(new Purchase(json, ""), billing.mConsumeFinishedListener);
		billing.OnDestroy();
		assertFalse(billing.onActivityResult(10001, 0, data));
		assertEquals("[AndroidPlugin.OnPaymentFail({\"eCode\":8,\"msg\":\"Consume of \"}), AndroidPlugin.OnPaymentSuccess(" + SKU + ")]",
				log("Unity").toString());
	}
}
