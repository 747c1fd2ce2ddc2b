/*
 * Keeps four boolean push-notification flags in a process-wide singleton and mirrors them to the
 * private preferences file "pushsetting". One of the Initialize overloads must run before any
 * setter, because saveSetting writes through the preferences handle that only Initialize assigns.
 * The first overload called wins, and later calls are ignored. Each setter updates memory and then
 * commits all four keys, while getters read only the in-memory copy.
 */
package com.valtavo;

import air.jp.boi.pocketKnights.GCMIntentService;

import android.app.Activity;
import android.content.SharedPreferences;

public class ExtensionDataManager {

	public static final String CHANNEL_ID = "channel_1";
	public static final String CHANNEL_NAME = "アプリ内通知";
	public static final boolean mDebugFlag = false;
	public static final String SENDER_ID  = "YOUR_GCM_SENDER_ID";//GCM送信者ID
	
	private boolean mUsePushLeague;
	private boolean mUsePushVenus;
	private boolean mUsePushMission;
	private boolean mUsePushTalk;

	private SharedPreferences mSp;
	/**
	 * Set once preferences are loaded and never reset, so the file is read at most once per
	 * process.
	 */
	private boolean mFirstFlag = false;
	
	
	/**
	 * Created eagerly when the class loads, so GetInstance never returns null.
	 */
	private static ExtensionDataManager instance = new ExtensionDataManager();
	//コンストラクタ隠蔽
	private ExtensionDataManager()
	{
	}
	
	public void Initialize(Activity activity)
	{
		if(mFirstFlag == false)
		{
			mSp = activity.getSharedPreferences("pushsetting", Activity.MODE_PRIVATE);
			// Defaults apply when a key has never been saved: three flags start enabled and talk
			// starts disabled.
			mUsePushLeague = mSp.getBoolean("league", true);
			mUsePushVenus = mSp.getBoolean("venus", true);
			mUsePushMission = mSp.getBoolean("mission", true);
			mUsePushTalk = mSp.getBoolean("talk", false);
			mFirstFlag = true;
		}
	}
	
	public void Initialize(GCMIntentService service)
	{
		if(mFirstFlag == false)
		{
			// Opens the same named file as the activity overload, so the service sees flags saved
			// from the Flash side.
			mSp = service.getApplicationContext().getSharedPreferences("pushsetting", Activity.MODE_PRIVATE);
			mUsePushLeague = mSp.getBoolean("league", true);
			mUsePushVenus = mSp.getBoolean("venus", true);
			mUsePushMission = mSp.getBoolean("mission", true);
			mUsePushTalk = mSp.getBoolean("talk", false);
			mFirstFlag = true;
		}
	}
	
	//インスタンスの取得
	public static ExtensionDataManager GetInstance()
	{
		return ExtensionDataManager.instance;		
	}
		
	public void SetUsePushFlag(boolean leagueFlag , boolean venusFlag ,boolean missionFlag,boolean talkFlag) {
		mUsePushLeague = leagueFlag;
		mUsePushVenus = venusFlag;
		mUsePushMission = missionFlag;
		mUsePushTalk = talkFlag;
		saveSetting();
	}

	private void saveSetting() {
		SharedPreferences.Editor edit = mSp.edit();
		edit.putBoolean("league",mUsePushLeague);
		edit.putBoolean("venus", mUsePushVenus);
		edit.putBoolean("mission",mUsePushMission);
		edit.putBoolean("talk",mUsePushTalk);
		// commit writes synchronously, so the values are stored before the setter returns.
		edit.commit();
	}
	
	public void SetUsePushLeague(boolean leagueFlag)
	{
		mUsePushLeague = leagueFlag;
		saveSetting();
	}
	
	public void SetUsePushVenus(boolean venusFlag)
	{
		mUsePushVenus = venusFlag;
		saveSetting();
	}	
	
	public void SetUsePushMission(boolean missionFlag)
	{
		mUsePushMission = missionFlag;
		saveSetting();
	}
	
	public void SetUsePushTalk(boolean talkFlag)
	{
		mUsePushTalk = talkFlag;
		saveSetting();
	}
	
	public boolean GetUsePushLeague(){return mUsePushLeague;}
	public boolean GetUsePushVenus(){return mUsePushVenus;}
	public boolean GetUsePushMission(){return mUsePushMission;}
	public boolean GetUsePushTalk(){return mUsePushTalk;}

	//開放
	public void dispose(){}
}
