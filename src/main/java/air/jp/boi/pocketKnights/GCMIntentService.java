/*
 * Receives push callbacks from the GCM client library and turns them into system notifications. A
 * pushed message's "message" extra is split on semicolons into a type, a ticker, a title and a
 * body. The type either unregisters the device or is checked against per-category opt-in flags
 * read from ExtensionDataManager before anything is shown. A successful registration forwards its
 * ID to AndroidExtension as a RECEIVE_REGISTRATION_ID event, and some registration errors show a
 * fixed English notice. Every notification goes through showNotification, which posts under one
 * fixed ID, so each new notification replaces the previous one.
 */
package air.jp.boi.pocketKnights;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.valtavo.AndroidExtension;
import com.valtavo.ExtensionDataManager;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService{
	// コンストラクタ
	public GCMIntentService() {
		// 取得した「Sender ID」を渡す
		super(ExtensionDataManager.SENDER_ID);
	}

	// エラーが発生した場合に呼ばれる
	@Override
		protected void onError( Context context, String errorId ) {
		// Error IDs are matched by exact string. SERVICE_NOT_AVAILABLE and INVALID_SENDER are
		// handled silently, and any ID not listed here falls through with nothing shown.
		if( "SERVICE_NOT_AVAILABLE".equals( errorId ) ) {
			// 何も表示しない
		}
		else if( "ACCOUNT_MISSING".equals( errorId ) ) {	// ACCOUNT_MISSING
			// The ticker and title are both the literal ERROR. Passing false makes the tap target
			// an empty Intent rather than the app's launch URI.
			showNotification( "ERROR", "ERROR", "Please login with your Google account.", false );
		}
		else if( "AUTHENTICATION_FAILED".equals( errorId ) ) {	// AUTHENTICATION_FAILED
			showNotification( "ERROR", "ERROR", "Please login with your Google account.", false );
		}
		else if( "INVALID_SENDER".equals( errorId ) ) {	// INVALID_SENDER
			// 何も表示しない
		}
		else if( "PHONE_REGISTRATION_ERROR".equals( errorId ) ) {	// PHONE_REGISTRATION_ERROR
			showNotification( "ERROR", "ERROR", "This device push notification service is not supported.", false );
		}
		else if( "INVALID_PARAMETERS".equals( errorId ) ) {	// INVALID_PARAMETERS
			showNotification( "ERROR", "ERROR", "This device push notification service is not supported.", false );
		}
	}

	@Override
		protected void onMessage( Context context, Intent intent ) {
		// サーバからGoogleを介してAndoroidデバイスに通知が届くと呼ばれる
		String message = intent.getStringExtra( "message" );
		// Only the "message" string extra is used, and any other extras in the intent are ignored.
		sendMessage( message );		// メッセージを送信
	}

	/**
	 * Nothing is stored here; the registration ID reaches the app side only through this event.
	 */
	@Override
		protected void onRegistered( Context context, String registrationId ) {
		// AndroidのGoogle「PUSH」サーバへの登録が成功すると呼ばれる
		AndroidExtension.RequestEvent(registrationId,"RECEIVE_REGISTRATION_ID");
	}

	/**
	 * No action is taken when the entry is removed. Removal itself is requested by the -1 message
	 * type in setNotification.
	 */
	@Override
		protected void onUnregistered( Context context, String registrationId ) {
		// AndroidのGoogle「PUSH」サーバからの登録エントリが削除させると呼ばれる
	}

	// 通知の設定に回す
	private void sendMessage( String message ) {
		setNotification( message );
	}

	// 通知の設定
	private void setNotification( String message ) {
		//[0]項目:種別(-1=登録解除)
		//[1]項目:ティッカー
		//[2]項目:通知タイトル
		//[3]項目:通知文字
		String[] msg = message.split( ";" );
		// A message needs exactly four fields. For example, "2;New;Missions;Ready" gives type 2
		// with a ticker, a title and a text, while three or five fields are dropped silently.
		// String.split discards a trailing empty field, so "1;a;b;" also fails this check.
		if( msg.length == 4 ) {
			ExtensionDataManager extensionDataManager = ExtensionDataManager.GetInstance();
			if( extensionDataManager != null ) {
				// Initialize runs with this service as context before any of the Get flags below
				// is read.
				extensionDataManager.Initialize(this);			
				int id = 0;
				try {
					//キャンセルの場合はID=-1となる
					id = Integer.parseInt(msg[0]);
				} catch (Exception e) {
					//数値変換に失敗した場合は何もしない
					return;
				}
				
				//拡張データを参照してpushの許可が出ているかチェック
				//許可されてない通知は表示しない
				switch( id ){
					// Type -1 sends the C2DM UNREGISTER intent to the Google services package,
					// with a broadcast PendingIntent that identifies this app, and shows no
					// notification.
					case -1:
						//登録解除(キャンセル指示)
						Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
						intent.setPackage("com.google.android.gsf");
						intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
						startService(intent);
						return;
					// Types 0 to 3 each map to one opt-in flag, and the message is dropped when
					// that flag is off. Any other number skips the check and is shown.
					case 0:
						if( extensionDataManager.GetUsePushLeague() != true ) return;
						break;
					case 1:
						if( extensionDataManager.GetUsePushVenus() != true ) return;
						break;
					case 2:
						if( extensionDataManager.GetUsePushMission() != true ) return;
						break;
					case 3:
						if( extensionDataManager.GetUsePushTalk() != true ) return;
						break;
					default:
						break;
				}
				
				//通知を出す(タップ時にアプリが起動する)
				showNotification( msg[1], msg[2], msg[3], true );
			}
		}
	}

	// 通知の表示
	private void showNotification( String ticker, String title, String text, boolean isRun ) {
		// 通知領域をタップした時の処理
		Intent intent = null;
		if(isRun != true){
			intent =  new Intent();
		}
		else{
			// インテント生成
			//アプリ起動対応
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
			intent.setData(Uri.parse("boipocketknights://"));
		}
	   // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
	   // PendingIntent, which is updated rather than recreated for each message.
	   PendingIntent pendingIntent = PendingIntent.getActivity( getApplicationContext(),0, intent,PendingIntent.FLAG_UPDATE_CURRENT );
		  
		// Notification.Builder を使う
		Notification.Builder builder = null; 
		// From API 26 the builder takes the channel ID, and the channel itself is created further
		// down before build.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			builder = new Notification.Builder( getApplicationContext(), ExtensionDataManager.CHANNEL_ID );
		}else{
			builder = new Notification.Builder( getApplicationContext());
		}
			      
		// Android 5.0
		int resID;
		// The icon is looked up by resource name at run time, and a different drawable is chosen
		// from API 21 on.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			resID = getResources().getIdentifier( "lolipop_icon", "drawable", getPackageName() );
		} else {
			resID = getResources().getIdentifier( "normal_icon", "drawable", getPackageName() );
		}
		
		// 一番したの表示情報
		builder.setTicker( ticker );	
			  
		// 通知構成が拡張されたときに表示されるもの
		builder.setContentTitle( title );	// 1 行目表示
		builder.setContentText( text );	// 2 行目表示
		builder.setContentIntent( pendingIntent );
			  
		builder.setSmallIcon( resID );
		builder.setWhen( System.currentTimeMillis() );
		builder.setAutoCancel( true );
		builder.setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE );
		  
		NotificationManager notifier = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		//チャンネルID指定のため
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
		
			//通知チャンネル作成
			// Creating a channel that already exists with this ID does not reset the user's
			// settings for it.
			NotificationChannel channel = new NotificationChannel( ExtensionDataManager.CHANNEL_ID, ExtensionDataManager.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT );
			//LEDライトを点灯するかどうか
			channel.enableLights( true );
			//バイブするかどうか
			channel.enableVibration( true );
			//通知チャンネル作成の実行
			notifier.createNotificationChannel( channel );

			//通知チャンネルをnotificationに設定
			builder.setChannelId( ExtensionDataManager.CHANNEL_ID );

		}

		// Notification を生成して表示
		Notification notice = builder.build();
		
		if( notice != null ) {
			// The fixed ID 1 makes each notification replace the one before instead of stacking.
			notifier.notify( 1, notice );
		}
	}
}
