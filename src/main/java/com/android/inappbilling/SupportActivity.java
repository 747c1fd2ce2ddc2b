/*
 * Runs one in-app purchase as a chain of callbacks: setup, then an inventory query, then either
 * consuming a leftover purchase or launching the purchase flow, then consuming the new purchase.
 * The product id and the saved transaction state come from the PurchaseManager singleton. Each
 * failed stage, and every consume result, goes through requestEvent, which reports a
 * semicolon-joined string to PurchaseExtension, stores it through the manager and closes the
 * activity after a delay. onActivityResult must pass results on to the helper, or the purchase
 * listener never fires.
 */
package com.android.inappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.inappbilling.util.IabHelper;
import com.android.inappbilling.util.IabResult;
import com.android.inappbilling.util.Inventory;
import com.android.inappbilling.util.Purchase;

public class SupportActivity extends Activity {

	private static final String TAG = "MainActivity";

	// For In-AppBilling
	IabHelper mHelper;
	/**
	 * Switches both this class's logDebug output and the helper's own debug logging.
	 */
	boolean mDebugLog = false;
	private String mProductId = "";
	private PurchaseManager mPurchaseManager;
	private Activity mThis;
	/**
	 * Sent as the last field of every event: "0" by default, and "1" once a leftover purchase from
	 * an earlier run is being consumed.
	 */
	private String mFlg = "0";

	// The request code must be 0 or greater.
	static final int RC_REQUEST = 10001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When no manager instance exists, nothing is set up and mHelper stays null.
		mPurchaseManager = PurchaseManager.GetInstance();
		if (mPurchaseManager != null) {
			mProductId = mPurchaseManager.getProductId();
			
			mThis = this;
			mPurchaseManager.setPurchaseActivity(this);

			mHelper = new IabHelper(this);
			mHelper.enableDebugLogging(mDebugLog);

			logDebug("Starting setup.");
			try {
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						logDebug("Setup finished.");
						if (!result.isSuccess()) {
							Log.e(TAG, "Setup failer.");
							Log.e(TAG, "Problem setting up in-app billing: " + result);
							// Stage 1 is setup; this path reports the failure and closes the
							// activity.
							requestEvent(null, result, 1);
							return;
						}

						logDebug("Setup successful. Querying inventory.");
						try {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						} catch (IllegalStateException e1) {
							showAlert("課金処理の開始、または購入履歴の取得に失敗しました。端末を再起動してから再度お試しください。");
						}
					}
				});
			} catch (IllegalStateException e1) {
				showAlert("課金処理の開始に失敗しました。端末を再起動してから再度お試しください。");
			}
		} else {
			Log.e(TAG, "Instance is null.");
		}
	}
	
	private void requestEvent(Purchase p, IabResult r, int type) {
		requestEvent(p, r, type, true);
	}

	/**
	 * Moves a nonzero response away from zero by type*100, so the stage can be read from the code.
	 * For example, response 7 at stage 2 gives 207, and -1005 at stage 3 gives -1305. A response
	 * of 0 stays "0" at any stage. Missing purchase fields are sent as "none", in the order
	 * code;data;signature;itemId;mFlg.
	 */
	private void requestEvent(Purchase p, IabResult r, int type, boolean finishFlg) {
		String code = "none";
		String data = "none";
		String signature = "none";
		String itemId = "none";

		if (r != null) {
			int co =  r.getResponse();
			// 正の値と負の値で加算値を反転させる（0はそのまま）
			if (0 < co)
			co += type*100;
			else if (0 > co) co -= type*100;
			code = String.valueOf(co);
		}

		if (p != null) {
			data = p.getOriginalJson();
			signature = p.getSignature();
			itemId = p.getSku();
		}

		PurchaseExtension.requestEvent(String.format("%s;%s;%s;%s;%s", code, data, signature, itemId, mFlg), "100");
		if (mPurchaseManager != null) {
			mPurchaseManager.savePurchaseData(mProductId, code, data, signature);
		}
		// When finishFlg is false, the activity stays open; the purchase listener passes its own
		// flag here.
		if (finishFlg) finishActivity();
	}

	@Override
	public void onDestroy() {
		logDebug("Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
		try {
			// The helper returns true only for results that belong to its purchase flow; other
			// results get the default handling.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				logDebug("onActivityResult handled by IABUtil.");
			}
		} catch (IllegalStateException e) {
			showAlert("課金処理の初期化に失敗しました。端末を再起動してから再度お試しください。");
		}
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			logDebug("Query inventory finished.");
			if (result.isFailure()) {
				Log.e(TAG, "Query inventory failer.");
				Log.e(TAG, "Failed to query inventory: " + result);
				requestEvent(null, result, 2);
				return;
			}
			logDebug("Query inventory was successful.");

			/*
			 * 前回情報の確認
			 */

			
			// 消費処理が完了していなければ、消費処理実行、その他の場合は購入を開始する
			String transactionData = "";
			// The SKU saved before the last launch stays stored until a consume succeeds. If the
			// inventory still holds a purchase for it, the earlier run did not finish consuming
			// it.
			boolean isPurchased = false;
			if (mPurchaseManager != null) {
				transactionData = mPurchaseManager.getTransactionData();
				if (!TextUtils.isEmpty(transactionData)) isPurchased = inventory.hasPurchase(transactionData);
			}
			
			
			if(isPurchased){
				logDebug("We have purchase. Consuming it.");
				Purchase transactionPurchase = inventory.getPurchase(transactionData); 
				
				String token = transactionPurchase.getToken();
				String prevToken = mPurchaseManager.getPurchaseToken();
				logDebug("token:" + token);
				logDebug("prevToken:" + prevToken);
				
				// A token that differs from the last one consumed here means Play still holds an
				// unconsumed purchase, so it is consumed now. An equal token means it was already
				// consumed locally while Play still lists it, so only an alert is shown.
				if(!token.equals(prevToken)){
					logDebug("Starting purchase consumption.");
					
					mFlg = "1";
					//古い場合のみ消費処理
					try {
						mHelper.consumeAsync(transactionPurchase, mConsumeFinishedListener);
					} catch (IllegalStateException e1) {
						showAlert("課金処理の開始、または前回の購入情報の初期化に失敗しました。端末を再起動してから再度お試しください。");
					}
				}else{
					//同じ場合はエラー表示
					showAlert("GooglePlayに前回の課金情報が残っています。端末を再起動しても復旧しない場合は、時間をあけてからお試しください。");
					
				}
			}else{
				// An empty product id makes this run a check only: no purchase is launched, and
				// the alert's OK button closes the activity.
				if(TextUtils.isEmpty(mProductId)){
					//IDが空の場合購入しない
					//購入をしないことを確認するための処理
					logDebug("Inventory confirm finish.");
					showAlert("決済中に通信エラーが発生した場合は、Googleで中断されたデータの復元に15分程度の時間がかかることがあります。\nデータが回復されるまでしばらく待った後に購入したアイテムを再度クリックすると、購入結果が正常に反映されます。\n※データ復旧後にGoogleに反映されるデータの更新に時間がかかる場合があります。こちらも時間をおいてから購入を試みてください。");
				
				}else{
					//前回情報がない場合はそのまま購入処理
					logDebug("Launching purchase flow for " +  mProductId + ".");
					try {
						// The SKU is recorded before launching so that, if the flow is
						// interrupted, the next run's inventory check can find and consume it.
						if (mPurchaseManager != null) mPurchaseManager.saveTransaction(mProductId);
						mHelper.launchPurchaseFlow(mThis, mProductId, RC_REQUEST, mPurchaseFinishedListener);
					} catch (IllegalStateException e1) {
						showAlert("課金処理の開始、または決済画面の呼び出しに失敗しました。端末を再起動してから再度お試しください。");
					}
				}
			}
		}
	};

	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase, boolean activityFinishFlag) {
			logDebug("Purchase finished: " + result + ", purchase: " + purchase);
						
			if (result.isFailure()) {
				Log.e(TAG, "Purchase failer.");
				Log.e(TAG, "Purchase failed: " + result + ", purchase: " + purchase);
				// Shows "CANCEL" only when the user cancelled; every failure is still reported.
				if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
					Toast.makeText(getApplicationContext(), "CANCEL", Toast.LENGTH_SHORT).show();
				// Stage 3 reports every failure, including a cancel, with the purchase if there is
				// one.
				requestEvent(purchase, result, 3, activityFinishFlag);
				return;
			}

			logDebug("Purchase successful.");

			// A successful purchase of any other SKU is neither consumed nor reported, and the
			// activity stays open.
			if (purchase != null && purchase.getSku().equals(mProductId)) {
				logDebug("Purchase is " + mProductId + ". Starting purchase consumption.");
				//消費処理
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IllegalStateException e1) {
					showAlert("課金処理の開始、または購入情報の初期化に失敗しました。端末を再起動してから再度お試しください。");
				}
			}
		}
	};

	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				logDebug("Consume successful.");
				
				if (mPurchaseManager != null) {
					// Storing the token and clearing the transaction lets the next run's token
					// comparison tell this purchase apart from a new one.
					mPurchaseManager.savePurchaseToken(purchase.getToken());
					mPurchaseManager.clearTransaction();
				}

			} else {
				Log.e(TAG, "Consume failer.");
				Log.e(TAG, "Error while consuming: " + result);
			}
			// Reported whether or not consumption succeeded, as stage 4, so a success arrives with
			// code "0".
			requestEvent(purchase, result, 4);
		}
	};

	private void finishActivity() {
		logDebug("call finish.");
		// Closes the activity 1.5 seconds later, without blocking the UI thread meanwhile.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 1500);
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
	
	/**
	 * Shows an alert only if onCreate got as far as setting mThis. These alerts report no event;
	 * pressing OK closes the activity.
	 */
	private void showAlert(String msg){
		if(mThis != null){
			AlertDialog.Builder bld = new AlertDialog.Builder(mThis);
			bld.setMessage(msg);
			bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishActivity();
				}
			});
			logDebug("Showing alert dialog");
			bld.create().show();
		}
	}
}
