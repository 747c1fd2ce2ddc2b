package com.android.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the store reports as owned, by product ID.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) { return mPurchases.containsKey(sku); }
	public Purchase getPurchase(String sku) { return mPurchases.get(sku); }

	void addPurchase(Purchase p) { mPurchases.put(p.getSku(), p); }
}
