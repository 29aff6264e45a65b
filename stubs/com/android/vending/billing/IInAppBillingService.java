// Stand-in for Google Play's billing service: a store where nothing is paid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public interface IInAppBillingService {
	default int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	/**
	 * Always refuses with code 1, where Google Play returns a buy intent.
	 */
	default Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 1);
		return b;
	}

	default Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		return new Bundle();
	}

	default int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}

	class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder binder) {
			return (IInAppBillingService) binder;
		}
	}
}
