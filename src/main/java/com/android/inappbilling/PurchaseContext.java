/*
 * Exposes a single native function, "purchaseAPI", to the AIR runtime, backed by one
 * PurchaseFunction; dispose releases nothing.
 */
package com.android.inappbilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class PurchaseContext extends FREContext {
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("purchaseAPI", new PurchaseFunction());
		
		return functionMap;
	}
	
	@Override
	public void dispose() {
	}
}
