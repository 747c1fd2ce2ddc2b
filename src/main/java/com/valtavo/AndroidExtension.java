package com.valtavo;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidExtension implements FREExtension {
	static final String TAG = "AndroidExtension";
	/**
	 * One context is shared for the process. Every event from RequestEvent goes through it.
	 */
	public static FREContext context = null;		//Context使い回し

	@Override
	public FREContext createContext(String extId) {
		// only one context
		if( context == null ) context = new AndroidExtensionContext();
		return context;
	}

	/**
	 * Sends the status event code with level. Events sent before createContext has run are only
	 * logged, never delivered.
	 */
	public static void RequestEvent(String level, String code) {
		if( context != null ) {
			context.dispatchStatusEventAsync( code, level );
			Log.i( TAG, "result " + code + ":" + level );
		} else {
			Log.i( TAG, "context is null!" );
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
