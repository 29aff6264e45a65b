/*
 * Verified purchases keyed by SKU; a repeated SKU keeps the last one.
 */
package com.bellaren.google.util;

import java.util.HashMap;

public class Inventory {
	HashMap<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
