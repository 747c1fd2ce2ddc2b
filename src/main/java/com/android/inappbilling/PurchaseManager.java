/*
 * Keeps purchase state for the billing screens in one eagerly created instance: the calling
 * activity, the purchase activity, the chosen product ID and two private preference files. The
 * purchaseInfo file holds the last purchase's productId, response, signedData and signature, plus
 * a token. The transactionInfo file holds the product ID of a purchase in progress. Both files are
 * opened lazily from the stored activity on first use, so setActivity has to run before any read
 * or write. Clearing writes empty strings instead of removing keys.
 */
package com.android.inappbilling;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * Process-wide singleton holding the current activity, the purchase screen, the selected product
 * and two preference files.
 */
public class PurchaseManager {
	
	private static final String TAG = "Manager";
	
	// Shared Preferences(クラスフィールドとして保持)
	private SharedPreferences mSharedPrePurchaseInfo;
	private SharedPreferences mSharedPreTransactionInfo;		//トランザクションの判定用データ
	private Activity mActivity;
	private Activity mPurchaseActivity;		//購入画面
	
	//インスタンス用
	private static PurchaseManager instance = new PurchaseManager();
	public static PurchaseManager GetInstance() { return instance; }
	
	/**
	 * This field stays empty until setProductId is called, and nothing in this class resets it.
	 */
	String mProductId = "";
	
	//コンストラクタ
	private PurchaseManager() {
		Log.d(TAG, "Create Instance.");	
	}
	
	public void setProductId(String productId){
		mProductId=productId;
	}
	public String getProductId(){
		return mProductId;
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Activity
	//////////////////////////////////////////////////////////////////////////
	void setActivity(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * finishActivity only acts once this has been set.
	 */
	void setPurchaseActivity(Activity activity){
		mPurchaseActivity = activity;
	}
	
	public void finishActivity(){
		if( mPurchaseActivity != null ) mPurchaseActivity.finish();
	}
	
	private void sharedPrePurchaseInfoInitialize(){
		// When no activity is set, initialization is skipped and the field stays null.
		if( mActivity != null )mSharedPrePurchaseInfo = mActivity.getSharedPreferences(
							  								"purchaseInfo", Activity.MODE_PRIVATE);
	}
	
	//購入したデータを取得
	public String getPurchaseData(){
		if( mSharedPrePurchaseInfo == null ) sharedPrePurchaseInfoInitialize();
		String productID = mSharedPrePurchaseInfo.getString("productId", "");			//購入されたID
		String response = mSharedPrePurchaseInfo.getString("response", "");
		String signedData = mSharedPrePurchaseInfo.getString("signedData", "");
		String signature = mSharedPrePurchaseInfo.getString("signature", "");

		// Empty fields still keep their separators, so after clearPurchaseData the result is
		// ";;;".
		String returnValue = String.format( "%s;%s;%s;%s", productID, response, signedData, signature );
		return returnValue;
	}
	
	//購入したデータが存在するかを取得
	public boolean getIsPurchaseData(){
		if( mSharedPrePurchaseInfo == null ) sharedPrePurchaseInfoInitialize();
		String data = mSharedPrePurchaseInfo.getString("productId", "");			//購入されたID
		// Only productId decides presence, and the other three fields are not checked.
		if (!TextUtils.isEmpty(data)) return true;
		return false;
	}
	
	//購入したデータを保存
	void savePurchaseData( final String productId, final String response, final String signedData, final String signature ){
		if( mSharedPrePurchaseInfo == null ) sharedPrePurchaseInfoInitialize();
		SharedPreferences.Editor ed = mSharedPrePurchaseInfo.edit();
		ed.putString("productId", productId );
		ed.putString("response", response );
		ed.putString("signedData", signedData );
		ed.putString("signature", signature );
		// commit writes synchronously, and its boolean result is ignored.
		ed.commit();
	}
	
	//購入したデータを削除
	public void clearPurchaseData(){
		// The token key is left untouched, so a stored token survives a clear.
		savePurchaseData( "", "", "", "" );
	}
	
	
	//購入トークンの参照
	String getPurchaseToken(){
		if (mSharedPrePurchaseInfo == null) sharedPrePurchaseInfoInitialize();
		
		// The token lives in the same purchaseInfo file as the purchase fields, and it reads as an
		// empty string until it is saved.
		String returnValue = mSharedPrePurchaseInfo.getString("token", "");
		return returnValue;
	}
	
	
	//購入トークンの保存
	void savePurchaseToken( String purchaseToken )
	{
		if( mSharedPrePurchaseInfo == null ) sharedPrePurchaseInfoInitialize();
		
		SharedPreferences.Editor ed = mSharedPrePurchaseInfo.edit();
		ed.putString( "token", purchaseToken );
		ed.commit();
	}
	
	//////////////////////////////////////////////////
	//トランザクションの判定用
	//////////////////////////////////////////////////
	//初期化
	private void sharedPreTransactionInitialize(){
		//トランザクション用
		if( mActivity != null ) mSharedPreTransactionInfo = mActivity.getSharedPreferences(
		   	  							"transactionInfo", Activity.MODE_PRIVATE );
	}
	
	//トランザクションデータの参照
	String getTransactionData()
	{
		if (mSharedPreTransactionInfo == null) sharedPreTransactionInitialize();
		
		String returnValue = mSharedPreTransactionInfo.getString( "productId", "" );	//トランザクション中のプロダクトID
		return returnValue;
	}
	
	//トランザクションデータの保存
	void saveTransaction( final String productId )
	{
		if( mSharedPreTransactionInfo == null ) sharedPreTransactionInitialize();
		
		SharedPreferences.Editor ed = mSharedPreTransactionInfo.edit();
		ed.putString( "productId", productId );
		ed.commit();
	}
	
	//トランザクションユ終了時のクリア
	void clearTransaction()
	{
		// After this call getTransactionData returns an empty string, exactly as if nothing had
		// ever been saved.
		saveTransaction( "" );
	}
	

}
