/*
 * Gives AIR one native function, androidAPI; every call, whatever its type number, goes to an
 * AndroidExtensionFunction that is created anew each time getFunctions runs.
 */
package com.valtavo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidExtensionContext extends FREContext {
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("androidAPI", new AndroidExtensionFunction());

		return functionMap;
	}

	@Override
	public void dispose() {
	}
}
