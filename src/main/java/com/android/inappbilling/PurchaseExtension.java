/*
 * AIR extension entry point that creates one PurchaseContext and keeps it in a static field. Later
 * createContext calls return that same context. Java code can use requestEvent to send status
 * events to ActionScript through it; requestEvent only logs when no context exists yet.
 */
package com.android.inappbilling;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PurchaseExtension implements FREExtension {
	static final String TAG = "PurchaseExtension";
	public static FREContext context = null;		//Context使い回し
	
	@Override
	public FREContext createContext(String extId) {
		// only one context
		if( context == null ) context = new PurchaseContext();
		return context;
	}
	
	
	public static void requestEvent(String code, String level) {
		if( context != null ) {
			context.dispatchStatusEventAsync( code, level );
			Log.i( TAG, "result " + code + ":" + level );
		} else {
			Log.i( TAG, "context is null!" );
		}
	}
	
	
	/**
	 * 処理中止時の解放
	 */
	@Override
	public void dispose() {
	}
	
	/**
	 * 処理開始時にcreateContextより前に行われる
	 */
	@Override
	public void initialize() {
		
	}
}
