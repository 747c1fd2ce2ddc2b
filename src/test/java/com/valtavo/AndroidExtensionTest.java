/*
 * Loads AndroidExtension through Host on a Robolectric activity and checks each androidAPI type
 * against the simulated device: IDs, toasts, push registration, the saved push switches and
 * vibration. Push messages are delivered through Host.deliver to GCMIntentService, and the tests
 * check the notifications it posts and the events that reach AIR through the extension's shared
 * static context. Each test resets that context and ExtensionDataManager's mFirstFlag first,
 * because both are static and would otherwise leak into the next test.
 */
package com.valtavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import air.jp.boi.pocketKnights.Host;

import com.adobe.fre.FREContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidExtensionTest {
	private Application app;
	private Activity activity;
	private FREContext context;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void load() throws Exception {
		ReflectionHelpers.setField(ExtensionDataManager.GetInstance(), "mFirstFlag", false);
		// Without this reset, createContext would return the earlier test's context, and events
		// would go to that test's listener.
		AndroidExtension.context = null;
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Host.prepareDevice(app);
		context = Host.load("com.valtavo.AndroidExtension", activity, (code, level) -> events.add(code + " " + level));
	}

	private String call(Object... args) throws Exception {
		// String.valueOf makes a null result read as "null".
		return String.valueOf(Host.call(context, "androidAPI", args));
	}

	private void push(String action, String key, String value) {
		Host.deliver(new Intent(action).putExtra(key, value));
	}

	private Notification notification() {
		List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// Returns the first posted notification, or null when none was posted.
		return all.isEmpty() ? null : all.get(0);
	}

	@Test
	public void deviceId() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", call(0));
	}

	@Test
	public void toastLongOrShort() throws Exception {
		// A third argument of true shows a long toast, and false a short one.
		assertEquals("SUCCESS", call(1, "hello", true));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		call(1, "bye", false);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void unifiedIdJoinsFiveValuesAndShowsMissingOnesAsNull() throws Exception {
		TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setLine1Number("09012345678");
		shadowOf(phone).setDeviceSoftwareVersion("01");
		shadowOf(phone).setSubscriberId("440101234567890");
		// Device ID, line number, software version, SIM serial and subscriber ID are joined by
		// dots in that order; the SIM serial is never set, so it shows as null.
		assertEquals("356938035643809.09012345678.01.null.440101234567890", call(2));
	}

	@Test
	public void registrationIdIsRequestedThenStoredAndSentToAir() throws Exception {
		// With no ID stored yet, the answer is empty, and a REGISTER request goes to the push
		// service's package.
		assertEquals("", call(3));
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());

		push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "APA91b-id");
		assertEquals(List.of("RECEIVE_REGISTRATION_ID APA91b-id"), events);
		// The delivered ID reaches AIR as the event's level and is stored, so the next call
		// returns it without asking the push service again.
		assertEquals("APA91b-id", call(3));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushSwitchesAreSavedAndRead() throws Exception {
		// The defaults of the getters, types 5, 6, 7 and 12.
		assertEquals("true true true false", call(5) + " " + call(6) + " " + call(7) + " " + call(12));
		// Type 4 sets all four switches at once, in the same order as the getters.
		assertEquals("SUCCESS", call(4, false, true, false, true));
		assertEquals("false true false true", call(5) + " " + call(6) + " " + call(7) + " " + call(12));
		call(9, true);
		call(10, false);
		call(11, true);
		// Types 9, 10, 11 and 13 each set one switch, read back by types 5, 6, 7 and 12.
		call(13, false);
		assertEquals("true false true false", call(5) + " " + call(6) + " " + call(7) + " " + call(12));
		SharedPreferences saved = app.getSharedPreferences("pushsetting", Activity.MODE_PRIVATE);
		// Each getBoolean default is the opposite of the expected value, so a key that was never
		// written fails the check.
		assertEquals("true false true false", saved.getBoolean("league", false) + " " + saved.getBoolean("venus", true) + " "
				+ saved.getBoolean("mission", false) + " " + saved.getBoolean("talk", true));
	}

	@Test
	public void vibrates() throws Exception {
		assertEquals("SUCCESS", call(8, 300));
		// The argument is the vibration's length in milliseconds.
		assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void unknownFunctionAndWrongArgumentTypeAnswerWithText() throws Exception {
		assertEquals("function underfind type=99", call(99));
		assertEquals("not Integer: x", call("x"));
	}

	@Test
	public void messageShowsANotificationOnlyWhenItsTypeIsSwitchedOn() throws Exception {
		// The message is type;ticker;title;body, and type 2 is shown while its switch is on.
		push("com.google.android.c2dm.intent.RECEIVE", "message", "2;Ticker;Title;Body");
		Notification shown = notification();
		assertEquals("Ticker", shown.tickerText);
		assertEquals("Title", shown.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("Body", shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals("channel_1", shown.getChannelId());
		assertEquals(R.drawable.lolipop_icon, shown.getSmallIcon().getResId());
		// Tapping the notification opens an intent that carries this data URI.
		assertEquals("boipocketknights://", shadowOf(shown.contentIntent).getSavedIntent().getDataString());

		app.getSystemService(NotificationManager.class).cancelAll();
		// Turning off the switch of type 11 stops type 2 messages; the check after it shows that
		// type 3 posts nothing either.
		call(11, false);
		push("com.google.android.c2dm.intent.RECEIVE", "message", "2;Ticker;Title;Body");
		assertNull(notification());
		push("com.google.android.c2dm.intent.RECEIVE", "message", "3;Ticker;Title;Body");
		assertNull(notification());
	}

	@Test
	public void malformedMessagesShowNothing() throws Exception {
		push("com.google.android.c2dm.intent.RECEIVE", "message", "2;a;b");
		push("com.google.android.c2dm.intent.RECEIVE", "message", "x;a;b;c");
		// A message with three fields, or one whose type is not a number, posts nothing.
		assertNull(notification());
	}

	@Test
	public void typeMinusOneAsksThePushServiceToUnregister() throws Exception {
		// Type -1 sends an UNREGISTER request to the push service's package and shows no
		// notification.
		push("com.google.android.c2dm.intent.RECEIVE", "message", "-1;x;y;z");
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", request.getAction());
		assertEquals("com.google.android.gsf", request.getPackage());
		assertNull(notification());
	}

	@Test
	public void registrationErrorsShowTheirNotice() throws Exception {
		push("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		// SERVICE_NOT_AVAILABLE posts no notice, while the other two errors each post their own
		// text.
		assertNull(notification());
		push("com.google.android.c2dm.intent.REGISTRATION", "error", "ACCOUNT_MISSING");
		assertEquals("Please login with your Google account.", notification().extras.getCharSequence(Notification.EXTRA_TEXT));
		push("com.google.android.c2dm.intent.REGISTRATION", "error", "PHONE_REGISTRATION_ERROR");
		assertEquals("This device push notification service is not supported.",
				notification().extras.getCharSequence(Notification.EXTRA_TEXT));
		// Registration errors never send an event to AIR.
		assertTrue(events.isEmpty());
	}
}
