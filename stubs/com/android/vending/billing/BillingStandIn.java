// Stands in for Google Play's in-app billing service (a billing service, not rebuilt). It answers
// unpaid: nothing is owned, and the host answers its purchase screen as cancelled. Only a test's
// own call to own() or pay() gives it an owned purchase or a paid answer.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStandIn extends Binder implements InAppBillingService {
	private final Context mContext;
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();	// token -> purchase data
	private int mOrders;

	public BillingStandIn(Context context) {
		mContext = context;
		attachInterface(this, DESCRIPTOR);
	}

	@Override
	public Binder asBinder() {
		return this;
	}

	@Override
	public int isBillingSupported(String packageName) {
		return 0;
	}

	@Override
	public Bundle getPurchases(String packageName) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(mOwned.size(), "")));
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(String packageName, String sku) {
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, 0));
		return bundle;
	}

	@Override
	public int consumePurchase(String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? 0 : 8;	// 8: not owned
	}

	/** For a test only: the store owns a purchase of sku; returns its purchase data. */
	public String own(String sku) {
		String token = "token-" + (++mOrders);
		String data = new JSONObject(Map.of("productId", sku, "purchaseToken", token)).toString();
		mOwned.put(token, data);
		return data;
	}

	/** For a test only: the purchase screen's paid answer for sku. */
	public Intent pay(String sku) {
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", own(sku))
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}
}
