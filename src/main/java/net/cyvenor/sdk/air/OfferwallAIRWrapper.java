/*
 * Links the offerwall's native functions to the names that AIR calls, through a context built on
 * demand. Each createContext call returns a new anonymous context and ignores the extension ID, so
 * contexts share nothing, and the lifecycle methods have no state to set up or release.
 */
package net.cyvenor.sdk.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import net.cyvenor.sdk.air.functions.OfferwallInitialize;
import net.cyvenor.sdk.air.functions.OfferwallLaunchOfferwall;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's initializer : its context maps "initialize" and "launchOfferWall" to their
 * native wrappers.
 */
public class OfferwallAIRWrapper implements FREExtension {

    /** The tag of every log line of this extension */
    public static final String LOG_TAG = "OfferwallAIRWrapper";

    @Override
    public FREContext createContext(final String extId) {
        return new FREContext() {

            @Override
            public Map<String, FREFunction> getFunctions() {
                // Builds a new map with new function objects on every call.
                final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
                functionMap.put("initialize", new OfferwallInitialize());
                functionMap.put("launchOfferWall", new OfferwallLaunchOfferwall());
                return functionMap;
            }

            @Override
            public void dispose() {
            }
        };
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }
}
