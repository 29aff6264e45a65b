/*
 * Parses signed purchase JSON once in the constructor, which throws JSONException on malformed
 * text, and keeps the raw text and signature unchanged.
 */
package com.bellaren.google.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mOriginalJson, mSignature;
	JSONObject mJson;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mJson = new JSONObject(jsonPurchaseInfo);
	}

	public String getSku() {
		// optString gives an empty string for a missing key, so a Purchase built from "{}" has an
		// empty SKU and token.
		return mJson.optString("productId");
	}

	public String getToken() {
		return mJson.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return mJson.optString("developerPayload");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
