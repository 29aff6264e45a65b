/*
 * Wraps an in-app billing service reached through Android service binding. startSetup binds and
 * reports whether billing is supported. The other operations call the bound service synchronously
 * despite their Async names, and they report to their listener before returning. The exception is
 * a purchase, which stays open until handleActivityResult gets the matching activity result. A
 * single busy flag allows one operation at a time, and each purchase data string must pass an RSA
 * signature check against the stored public key before it becomes a Purchase; service errors and
 * exceptions are reported as -1001 or -1004.
 */
package com.bellaren.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class IabHelper {
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog, mAsyncInProgress;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Stays -1 until a buy screen has been started, so handleActivityResult claims only results
	 * for the request code that launchPurchaseFlow stored.
	 */
	int mRequestCode = -1;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binding is asynchronous: the listener runs later from onServiceConnected, and every other
	 * method uses mService, so callers must wait for that callback before making any other call.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Kept if isBillingSupported throws; a result of 0 is what IabResult counts as
				// success.
				int response = -1001;
				try {
					response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
				} catch (Exception e) {
				}
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}
		};
		mContext.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Throws IllegalStateException while an earlier operation has not ended, for example a second
	 * launchPurchaseFlow before the first one's activity result arrives.
	 */
	void flagStartAsync() {
		if (mAsyncInProgress)
			throw new IllegalStateException("Operation running");
		mAsyncInProgress = true;
	}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		flagStartAsync();
		Inventory inventory = new Inventory();
		int response = -1001;
		try {
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
			List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are read by the same index; if any step throws, response stays -1001
			// but purchases already added are still handed to the listener.
			for (int i = 0; data != null && i < data.size(); i++) {
				Purchase purchase = verified(data.get(i), signatures.get(i));
				if (purchase != null)
					inventory.mPurchases.put(purchase.getSku(), purchase);
			}
			// Read after the loop; an absent key reads as 0, so an empty Bundle gives success with
			// an empty inventory.
			response = owned.getInt("RESPONSE_CODE");
		} catch (Exception e) {
		}
		flagEndAsync();
		listener.onQueryInventoryFinished(new IabResult(response, "Inventory"), inventory);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		flagStartAsync();
		int response = -1001;
		try {
			response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
		} catch (Exception e) {
		}
		flagEndAsync();
		listener.onConsumeFinished(purchase, new IabResult(response, "Consume of " + purchase.getSku()));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync();
		int response = -1004;
		try {
			Bundle buyIntent = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			// On success the busy flag stays set and the listener is held until
			// handleActivityResult clears and calls them.
			if (buyIntent.getInt("RESPONSE_CODE") == 0) {
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(((PendingIntent) buyIntent.getParcelable("BUY_INTENT")).getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			// A refusal passes the store's code through, for example a 1 from the store reaches
			// the listener as response 1 with a null purchase.
			response = buyIntent.getInt("RESPONSE_CODE");
		} catch (Exception e) {
		}
		flagEndAsync();
		listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode)
			return false;
		flagEndAsync();
		// A cancel or missing data maps to 1; RESULT_OK without a RESPONSE_CODE extra counts as 0.
		int response = resultCode != Activity.RESULT_OK || data == null ? 1 : data.getIntExtra("RESPONSE_CODE", 0);
		Purchase purchase = response == 0 ? verified(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE")) : null;
		// -1003 marks a store success whose data failed verification, such as purchase JSON
		// changed after it was signed.
		mPurchaseListener.onIabPurchaseFinished(new IabResult(response == 0 && purchase == null ? -1003 : response, "Purchase"), purchase);
		return true;
	}

	/**
	 * Returns null rather than throwing when the key or signature is not valid Base64, the
	 * signature does not match, an input is null, or the JSON does not parse; the key is decoded
	 * again on every call and the signature covers the data's default-charset bytes.
	 */
	Purchase verified(String purchaseData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(purchaseData.getBytes());
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
				return new Purchase(purchaseData, signature);
		} catch (Exception e) {
			if (mDebugLog)
				Log.d("IabHelper", "Not verified: " + e);
		}
		return null;
	}

	/**
	 * Unbinds the connection made by startSetup and drops the service, so later operations report
	 * -1001 or -1004.
	 */
	public void dispose() {
		mContext.unbindService(mServiceConn);
		mService = null;
	}
}
