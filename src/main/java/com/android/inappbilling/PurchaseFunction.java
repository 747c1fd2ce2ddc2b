/*
 * Bridges an AIR native-extension call to PurchaseManager, where the first argument selects one of
 * five operations and type 0 also takes a product ID. Every call first stores the caller's
 * activity in the singleton, which uses it for preferences and for the purchase screen. Results
 * return as FREObjects, and failures are logged and returned as the error message string.
 */
package com.android.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class PurchaseFunction implements FREFunction {
	private static final String TAG = "PurchaseFunction";
	private final String RETURN_VALUE = "Success!";
	
	public PurchaseFunction() {
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String errLog = "";
		
		try {
		    /*
			[Functionの取り決め]
			０：購入画面起動
				引数1：商品ID
			１：購入商品IDの有無を確認
			２：購入商品を取得
			３：購入商品情報を削除
			４：購入のアクティビティ終了
			*/
			
			FREObject functionResult = FREObject.newObject(RETURN_VALUE);
			// A missing first argument throws an exception that the general Exception branch
			// catches.
			int functionType = args[0].getAsInt();
            Activity activity = context.getActivity();
			PurchaseManager purchaseManager = PurchaseManager.GetInstance();
			purchaseManager.setActivity( activity );	//activityの設定はひとまずここ
			switch (functionType)
			{
				case 0://購入画面起動
					String productID = args[1].getAsString();
					purchaseManager.setProductId(productID);	//アイテムIDの設定
					
					// Type 0 only stores the product ID and opens SupportActivity, so it returns
					// Success!. The outcome is read later through types 1 and 2.
					Intent intent = new Intent(activity, SupportActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
					break;
				case 1://purchaseデータのチェック
					if( purchaseManager.getIsPurchaseData() ){
						functionResult = FREObject.newObject(true);
					}
					else{
						functionResult = FREObject.newObject(false);
					}
					break;
				case 2://purchase結果データの取得
					// Returns the four stored fields joined by semicolons, such as "item1;r;d;s".
					functionResult = FREObject.newObject(purchaseManager.getPurchaseData());
					break;
				case 3://purchaseデータのクリア
					purchaseManager.clearPurchaseData();
					break;
				case 4:	//アクティビティの終了
					purchaseManager.finishActivity();
					break;
				default:
					// An unknown type returns a descriptive string instead of throwing.
					functionResult = FREObject.newObject(String.format("指定されたtype=%dの関数は使用できません。",functionType));
					break;
			}			

			return functionResult;
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
			errLog = e.getMessage();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errLog = e.getMessage();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
			errLog = e.getMessage();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
			errLog = e.getMessage();
		} catch (Exception e) {
			// Only this branch prefixes the message and prints no stack trace.
			errLog = "Exception = " + e.getMessage();
		}
		if( !errLog.equals("") ) Log.e( TAG, errLog ); 
		
		try {
			if( !errLog.equals("") ) return FREObject.newObject(errLog);
		} catch (Exception e) {
		}
		// Null is returned when building the error object itself fails.
		return null;
	}

}
