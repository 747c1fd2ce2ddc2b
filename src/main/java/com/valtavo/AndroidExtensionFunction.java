/*
 * Dispatches calls from the Flash side to Android services by a numeric code passed in the first
 * argument. Each call first has the shared ExtensionDataManager singleton load its stored push
 * flags, then switches on the code. The codes cover device identifiers, toasts, vibration, the GCM
 * registration ID, and reading or writing the four push flags kept by that manager. Any further
 * arguments start at args[1], and their count and types depend on the code. Results come back as
 * FREObject strings or booleans, and caught exceptions become an error message string.
 */
package com.valtavo;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.google.android.gcm.GCMRegistrar;

public class AndroidExtensionFunction implements FREFunction {

	/**
	 * Returned as a string FREObject by every case that only performs an action, so the caller
	 * gets a fixed value back.
	 */
	private String RETURN_VALUE = "SUCCESS";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		//インスタンスの生成と初期化
		ExtensionDataManager mManager = ExtensionDataManager.GetInstance();
		if(mManager != null)
		{
			// Initialize only loads preferences on its first call, so running it on every call is
			// cheap and makes sure the flags are loaded before any case reads or writes them.
			mManager.Initialize(context.getActivity());
		}
		//Flash側から渡された引数
		int function = -1;

		// Stays empty unless a catch block fills it, and an empty value at the end means null is
		// returned.
		String error = "";
		
		try
		{
			FREObject ret = FREObject.newObject(this.RETURN_VALUE);
			// args[0] selects the operation; a missing argument throws
			// ArrayIndexOutOfBoundsException, which reaches the generic catch and is returned as
			// "Exception=" plus its message.
			function = args[0].getAsInt();
			switch (function) {
			case 0:
				//デバイスIDを取得
				String android_id = Settings.Secure.getString(context.getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
				return FREObject.newObject(android_id);
			case 1:
				//トーストの表示
				//３つ目の引数がtrueなら長く、falseなら短く表示する
				if(args[2].getAsBool())
				{
					Toast.makeText(context.getActivity(), args[1].getAsString(), Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(context.getActivity(), args[1].getAsString(), Toast.LENGTH_SHORT).show();
				}
				return ret;
			case 2:
				//デバイスユニークIDの取得
				TelephonyManager mTelephonyManager = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String imei = mTelephonyManager.getDeviceId();
				String phoneNumber = mTelephonyManager.getLine1Number();
				String softWareVer = mTelephonyManager.getDeviceSoftwareVersion();
				String simSerial = mTelephonyManager.getSimSerialNumber();
				String subscriberId = mTelephonyManager.getSubscriberId();
				// Joins the five telephony values with dots; String.format writes any null value
				// as the literal text null.
				String unifyId = String.format("%s.%s.%s.%s.%s", imei,phoneNumber,softWareVer,simSerial,subscriberId);
				return FREObject.newObject(unifyId);
			case 3:
				//push用のキーを返却する
				Activity activity = context.getActivity();
				GCMRegistrar.checkDevice(activity);
				GCMRegistrar.checkManifest(activity);
				String regId = GCMRegistrar.getRegistrationId(activity);
				// An empty ID means there is no stored registration, so registration is requested
				// with the sender ID and the ID is read again.
				if(regId.equals("")){//未登録ならGoogleに登録してIDを取得
					GCMRegistrar.register(activity, ExtensionDataManager.SENDER_ID);
					regId = GCMRegistrar.getRegistrationId(activity);//再取得
				}
				return FREObject.newObject(regId);
			case 4:
				//プッシュ通知情報の保存
				boolean league_flag = args[1].getAsBool();
				boolean venus_flag = args[2].getAsBool();
				boolean mission_flag = args[3].getAsBool();
				boolean talk_flag = args[4].getAsBool();
				if(mManager != null)
				{
					mManager.SetUsePushFlag(league_flag, venus_flag, mission_flag ,talk_flag);
				}
				return ret;
			case 5:
				//プッシュ通知情報の取得
				if (mManager == null) return null;
				// Cases 5, 6, 7 and 12 return one flag as an FREObject boolean, or null if there
				// is no manager instance.
				return FREObject.newObject(mManager.GetUsePushLeague());
			case 6:
				//プッシュ通知情報の取得
				if (mManager == null) return null;
				return FREObject.newObject(mManager.GetUsePushVenus());
			case 7:
				if (mManager == null) return null;
				return FREObject.newObject(mManager.GetUsePushMission());
			case 8:
				//バイブレーション再生
				activity = context.getActivity();
				Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
				// args[1] is the vibration length in milliseconds, passed directly to
				// Vibrator.vibrate.
				int value = args[1].getAsInt();
				vib.vibrate(value);
				return ret;
			case 9:
				boolean league_flag1 = args[1].getAsBool();
				if(mManager != null)
				{
					// Cases 9, 10, 11 and 13 each change one flag, but the manager persists all
					// four on every change.
					mManager.SetUsePushLeague(league_flag1);
				}
				return ret;
			case 10:
				boolean venus_flag1 = args[1].getAsBool();
				if(mManager != null)
				{
					mManager.SetUsePushVenus(venus_flag1);
				}
				return ret;
			case 11:
				boolean mission_flag1 = args[1].getAsBool();
				if(mManager != null)
				{
					mManager.SetUsePushMission(mission_flag1);
				}
				return ret;
			case 12:
				//プッシュ通知情報の取得
				if (mManager == null) return null;
				return FREObject.newObject(mManager.GetUsePushTalk());
			case 13:
				boolean talk_flag1 = args[1].getAsBool();
				if(mManager != null)
				{
					mManager.SetUsePushTalk(talk_flag1);
				}
				return ret;
			default:
				// An unknown code is not treated as an error; the message comes back as an
				// ordinary string result, for example code 20 returns "function underfind
				// type=20".
				return FREObject.newObject(String.format("function underfind type=%d", function));
			}
		}
		catch (FREWrongThreadException e) 
		{
			e.printStackTrace();
			error = e.getMessage();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
			error = e.getMessage();
		} 
		catch (FRETypeMismatchException e) 
		{
			e.printStackTrace();
			error = e.getMessage();
		} 
		catch (FREInvalidObjectException e) 
		{
			e.printStackTrace();
			error = e.getMessage();
		}
		catch (Exception e) 
		{
			// Any other exception, such as an index or cast failure, gets an "Exception=" prefix
			// and no stack trace is printed.
			error = "Exception=" + e.getMessage();
		}
		//エラーメッセージを返却
		if(!error.equals(""))
		{
			try {
				if(!error.equals(""))
				{
					// If wrapping the message fails, the exception is ignored and the method falls
					// through to return null.
					return FREObject.newObject(error);
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
}
