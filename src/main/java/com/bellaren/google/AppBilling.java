/*
 * Drives in-app purchases through IabHelper and reports the results to Unity via Utils.CallUnity.
 * SetUpBilling creates the helper and, once setup succeeds, queries the inventory. Payment starts
 * a purchase flow whose activity result must be routed back through onActivityResult. Owned items
 * found in the inventory and newly bought items are both consumed, and the consume listener sends
 * Unity either a success with the SKU or a failure with a JSON of code and message. Every listener
 * returns early once OnDestroy has cleared mHelper.
 */
package com.bellaren.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bellaren.google.util.IabHelper;
import com.bellaren.google.util.IabResult;
import com.bellaren.google.util.Inventory;
import com.bellaren.google.util.Purchase;
import com.bellaren.my.ConstValue;
import com.bellaren.my.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppBilling {

	Context mContext;
	IabHelper mHelper;
	ArrayList<String> itemList;
	/**
	 * Request code given to the purchase flow; the same code comes back to the helper through
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10001;
	final String TAG = "Billing";
	final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					Log.d(TAG, "查询库存完毕.");
					if (mHelper == null)
						return;
					if (result.isFailure()) {
						Log.d(TAG, "无法查询库存: " + result);
						return;
					}
					Log.d(TAG, "库存查询完毕.");
					// Only these four SKUs are checked, so an owned item outside this list stays
					// unconsumed.
					itemList = new ArrayList<String>();
					itemList.add("com.gamebattleground.flappydunk_0.99");
					itemList.add("com.gamebattleground.flappydunk_1.99");
					itemList.add("com.gamebattleground.flappydunk_4.99");
					itemList.add("com.gamebattleground.flappydunk_noads");
					// Consume any owned item so it can be bought again
					for (int i = 0; i < itemList.size(); i++) {
						Purchase purchase = inventory.getPurchase(itemList.get(i));
						if (purchase != null && verifyDeveloperPayload(purchase)) {
							// Each consumption reaches mConsumeFinishedListener, so an item still
							// owned at startup is reported to Unity as a payment success again.
							mHelper.consumeAsync(purchase, mConsumeFinishedListener);
						}
					}
				}
	};
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper == null)
				return;
			JSONObject outJson = new JSONObject();
			String rtValue = "";
			if (result.isSuccess()) {
				try {
					outJson.put("Payload", purchase.getDeveloperPayload());
					outJson.put("item", purchase.getSku());
					outJson.put("OrginalJson", new JSONObject(purchase.getOriginalJson()));
					// Signature length padded to three digits
					int len = purchase.getSignature().length();
					String strLen = String.valueOf(len);
					// For example, a length of 88 becomes "088" and 5 becomes "005"; lengths from
					// 100 to 999 stay as they are, and 1000 or more gives four digits.
					if (len < 100)
						strLen = "0" + strLen;
					if (len < 10)
						strLen = "0" + strLen;
					// rtValue is the three-digit length, the raw signature and the JSON text
					// joined with no separators, so the length prefix is the only thing that marks
					// where the signature ends.
					rtValue = rtValue + strLen + purchase.getSignature() + outJson;
					String itemID = purchase.getSku();
					Log.d(TAG, "购买成功，物品ID为 = " + itemID);
					// Success passes only the SKU to Unity, not the assembled payload; any
					// exception above, such as an unparsable original JSON, skips this call.
					Utils.CallUnity(ConstValue.UNITY_CALLBACK_PAYMENT_SUCCESS, itemID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.d(TAG, "购买失败.");
				try{
				outJson.put("eCode", result.getResponse());
				outJson.put("msg", result.getMessage());
				}			
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// The failure JSON carries the response code under eCode and the message under
				// msg.
				Utils.CallUnity(ConstValue.UNITY_CALLBACK_PAYMENT_FAIL, outJson.toString());
			}
		}
	};
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				Log.d(TAG, "购买失败." + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "购买错误 验证失败。");
				return;
			}
			Log.d(TAG, "购买成功." + result);
			// Consuming right after the purchase routes the result to Unity through the consume
			// listener; a failed purchase above only logs, and Unity gets no callback.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	public void SetUpBilling(Context context) {
		mContext = context;
		Log.d(TAG, "创建 IAB helper.");
		mHelper = new IabHelper(mContext, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		Log.d(TAG, "开始安装购买");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "安装IAP完毕");
				// A failed setup only logs, so no inventory query runs and the helper stays
				// non-null.
				if (!result.isSuccess()) {
					Log.d(TAG, "安装IAP出现错误: " + result);
				} else {
					if (mHelper == null)
						return;
					Log.d(TAG, "安装IAP 成功");
					mHelper.queryInventoryAsync(mGotInventoryListener); // 获取道具列表
				}
			}
		});
	}

	/**
	 * Returns false when no helper exists, so the caller handles the result itself; otherwise
	 * returns what handleActivityResult reports.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return (mHelper == null) ? false : mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}

	public void Payment(String sku, String payload) {
		// SetUpBilling must have run before Payment, since launchPurchaseFlow is called on
		// mHelper. Clearing the helper's async flag first lets a new purchase start even if an
		// earlier async operation was left marked as running.
		if (mHelper != null)
			mHelper.flagEndAsync();
		// A null payload becomes an empty string, while "" + sku turns a null sku into the text
		// "null".
		String strPl = payload == null ? "" : payload;
		String _sku = "" + sku;
		Log.d(TAG, "购买道具." + sku + "|" + _sku);
		mHelper.launchPurchaseFlow((Activity) mContext, _sku, RC_REQUEST, mPurchaseFinishedListener, strPl);
	}

	public void OnDestroy() {

		if (mHelper != null)
			mHelper.dispose();
		// Nulling the helper makes every listener above return early on callbacks that arrive
		// later.
		mHelper = null;
	}
}
