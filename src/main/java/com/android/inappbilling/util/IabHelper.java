/*
 * Wraps the store's billing service, and every operation depends on setup: startSetup binds and
 * records whether billing is supported, and the query, purchase and consume calls run only after
 * that has succeeded. A purchase is split in two steps: launchPurchaseFlow stores the request code
 * and listener and opens the store's screen, and handleActivityResult, fed from the activity,
 * matches that code, clears the listener and reports once. dispose unbinds and marks the helper as
 * spent, after which startSetup refuses to run again.
 */
package com.android.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service: setup, the owned purchases, the purchase screen and
 * consumption. Each listener is answered on the thread that calls the helper. A call that the
 * helper's state does not allow throws IllegalStateException.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * The key of the response code in the service's Bundles and in the purchase screen's result
	 * intent.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/** activityFinishFlag: the purchase failed and the activity has nothing more to do. */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase, boolean activityFinishFlag);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The application context is kept so that the helper never holds on to an activity.
	 */
	private final Context mContext;
	private boolean mDebugLog = false;
	/**
	 * True only while the service is connected and has reported billing as supported; every
	 * operation except setup checks it.
	 */
	private boolean mSetupDone = false;
	/**
	 * Set by dispose; it blocks a new setup and makes a connection that arrives later do nothing.
	 */
	private boolean mDisposed = false;
	private InAppBillingService mService;
	/**
	 * Non-null from startSetup until a failed bind or dispose, which is how a second startSetup is
	 * caught.
	 */
	private ServiceConnection mServiceConn;
	private int mRequestCode;
	/**
	 * The listener of the purchase screen that is still open; null when no purchase is waiting.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds to the billing service and checks that in-app billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mDisposed || mServiceConn != null) throw new IllegalStateException("IAB helper is already set up or disposed of.");
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after dispose is ignored, and the setup listener is
				// never called.
				if (mDisposed) return;
				// A null binder, or one with no local interface under the descriptor, leaves
				// mService null, which is reported as billing unavailable (3).
				mService = binder == null ? null : (InAppBillingService) binder.queryLocalInterface(InAppBillingService.DESCRIPTOR);
				int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
						: mService.isBillingSupported(mContext.getPackageName());
				// Any response other than 0, such as 3, leaves setup undone, so later calls throw.
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing is not available."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect every operation throws; if the service connects again,
				// onServiceConnected runs the setup listener again.
				mService = null;
				mSetupDone = false;
			}
		};
		Intent intent = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE);
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that startSetup may be tried again after the failure; the listener is
			// answered at once, inside this call.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not found."));
		}
	}

	/** Reads the purchases that the store reports as owned. */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		Bundle owned = mService.getPurchases(mContext.getPackageName());
		int response = owned.getInt(RESPONSE_CODE);
		Inventory inventory = new Inventory();
		if (response == BILLING_RESPONSE_RESULT_OK) {
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			try {
				// Data and signatures are paired by index. One bad JSON entry makes the whole
				// query fail, and a repeated product ID keeps the later purchase.
				for (int i = 0; i < data.size(); i++) inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
			} catch (JSONException e) {
				response = IABHELPER_BAD_RESPONSE;
			}
		}
		// The inventory is passed only on success; any other response gives null.
		listener.onQueryInventoryFinished(new IabResult(response, "Inventory refresh"),
				response == BILLING_RESPONSE_RESULT_OK ? inventory : null);
	}

	/**
	 * Starts the store's purchase screen for sku. Its answer comes to the activity's
	 * onActivityResult, which hands it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);
		Bundle buy = mService.getBuyIntent(mContext.getPackageName(), sku);
		int response = buy.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			// No pending state is stored here, and the finish flag is true because no screen was
			// opened.
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null, true);
			return;
		}
		PendingIntent screen = buy.getParcelable("BUY_INTENT");
		mRequestCode = requestCode;
		// Both are stored before the screen starts, so that even a result that comes back at once
		// is matched.
		mPurchaseListener = listener;
		try {
			// An empty fill-in intent and zero flags send the screen's intent as the store built
			// it.
			act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Cleared so that a later result for this request code is not treated as this
			// purchase.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null, true);
		}
	}

	/** Turns the purchase screen's answer into a Purchase or a failure; false for other requests. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other request codes, and also for a repeated result of this request,
		// because the listener has already been cleared.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		checkSetupDone("handleActivityResult");
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a listener that starts a new purchase keeps its own
		// pending state.
		mPurchaseListener = null;

		Purchase purchase = null;
		int response;
		// RESULT_CANCELED gives -1005; any other non-OK code, or OK with null data, gives -1006;
		// OK with no RESPONSE_CODE extra counts as 0.
		if (resultCode == Activity.RESULT_CANCELED) {
			response = IABHELPER_USER_CANCELLED;
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			response = IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
		} else {
			response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				try {
					purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
			}
		}
		// The finish flag is true whenever no purchase was built, which includes a store error and
		// bad JSON.
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase screen result " + resultCode), purchase, purchase == null);
		return true;
	}

	/** Consumes an owned purchase, so that it can be bought again. */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		// The purchase is consumed by its token, and the service's code is passed on to the
		// listener unchanged.
		int response = mService.consumePurchase(mContext.getPackageName(), purchase.getToken());
		listener.onConsumeFinished(purchase, new IabResult(response, "Consuming " + purchase.getSku()));
	}

	/** Unbinds from the billing service; the helper can't be used after this. */
	public void dispose() {
		logDebug("Disposing.");
		// The service is unbound only if a connection exists, and the cleared fields make later
		// calls fail in checkSetupDone.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
		mSetupDone = false;
		mDisposed = true;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
