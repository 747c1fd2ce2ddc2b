// The start of the extensions. The AIR runtime is not served, so this plays the AIR runtime and the
// device under Robolectric: mvn -q test -Dtest=AirHost -Dscript=FILE runs FILE, one step a line
// (ext, call, device, intent, offer; see README.md) and prints what the app shows and sends.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import air.jp.boi.pocketKnights.Host;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import net.cyvenor.sdk.Factory;
import net.cyvenor.sdk.Offer;
import net.cyvenor.sdk.Receiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs as one Robolectric test, so every step of the script shares one simulated application, one
 * AIR activity and the static state that the extensions keep between calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
	/**
	 * A word is a run of non-space characters that ends in one double-quoted part, which may hold
	 * spaces, or else a plain run of non-space characters; for example msg="a b" 3 splits into
	 * msg="a b" and 3.
	 */
	private static final Pattern WORD = Pattern.compile("\\S*\"[^\"]*\"|\\S+");

	private Application app;
	/**
	 * Plays the AIR app's own activity: extensions are attached to it and the device values are
	 * read and set through it.
	 */
	private Activity air;
	/**
	 * Set by each ext step; call steps use the context of the most recent one.
	 */
	private FREContext context;
	/**
	 * Holds the AIR activity first and then each app activity started so far, so runUntilIdle can
	 * check all of them for purchase screens and for finishing.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Holds what has already been printed (purchase requests, notifications, alerts, finished
	 * activities), so that each is printed once even though later passes see it again.
	 */
	private final Set<Object> seen = new HashSet<Object>();
	/**
	 * The toast count at the last report; a toast is printed only when the shown count has grown
	 * past it.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		air = Robolectric.buildActivity(Activity.class).setup().get();
		activities.add(air);
		// The push service and the store are installed before any script line runs, so an
		// extension can reach them from its first call.
		Host.prepareDevice(app);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			List<String> words = new ArrayList<String>();
			// Everything from the first # to the end of the line is dropped before splitting,
			// whether or not the # is inside quotes.
			for (Matcher m = WORD.matcher(line.replaceAll("#.*", "")); m.find(); ) words.add(m.group());
			if (words.isEmpty()) continue;
			step(words.get(0), words.subList(1, words.size()));
			// Settles the device after every step, so that what a step causes is printed right
			// under it.
			runUntilIdle();
		}
	}

	private void step(String step, List<String> words) throws Exception {
		switch (step) {
		case "ext":
			// The first argument is the extension's class name, and each status event is printed
			// as "event code level".
			context = Host.load(words.get(0), air, (code, level) -> System.out.println("event " + code + " " + level));
			System.out.println("loaded " + words.get(0));
			break;
		case "call":
			Object[] values = new Object[words.size() - 1];
			// Converts each argument after the function name; for example, call androidAPI 1 "hi
			// there" true passes 1, the string hi there and true.
			for (int i = 1; i < words.size(); i++) values[i - 1] = value(words.get(i));
			FREObject result = Host.call(context, words.get(0), values);
			// Prints the arguments as written, quotes kept, followed by the result's toString.
			System.out.println(words.get(0) + "(" + String.join(", ", words.subList(1, words.size())) + ") -> " + result);
			break;
		case "device":
			TelephonyManager phone = air.getSystemService(TelephonyManager.class);
			for (Map.Entry<String, String> e : pairs(words).entrySet()) {
				switch (e.getKey()) {
				// The Android ID is kept in the secure settings, not in the telephony manager, so
				// it is set there.
				case "android_id": Settings.Secure.putString(air.getContentResolver(), Settings.Secure.ANDROID_ID, e.getValue()); break;
				case "imei": shadowOf(phone).setDeviceId(e.getValue()); break;
				case "line1": shadowOf(phone).setLine1Number(e.getValue()); break;
				case "software": shadowOf(phone).setDeviceSoftwareVersion(e.getValue()); break;
				case "sim": shadowOf(phone).setSimSerialNumber(e.getValue()); break;
				case "subscriber": shadowOf(phone).setSubscriberId(e.getValue()); break;
				default: System.out.println("unknown device value " + e.getKey());
				}
			}
			break;
		case "intent":
			// The first argument is the action, and each later key=value becomes a string extra.
			Intent intent = new Intent(words.get(0));
			for (Map.Entry<String, String> e : pairs(words.subList(1, words.size())).entrySet()) intent.putExtra(e.getKey(), e.getValue());
			Host.deliver(intent);
			break;
		case "offer":
			// When the factory has no receiver, the step only reports that and nothing is sent.
			Receiver receiver = Factory.getReceiver();
			Offer offer = new Offer(pairs(words.subList(1, words.size())));
			// The first argument picks the path: retrieve calls retrieve with 0, and any other
			// word calls finalizeOnError.
			if (receiver == null) System.out.println("offer: no receiver");
			else if (words.get(0).equals("retrieve")) receiver.retrieve(0, offer);
			else receiver.finalizeOnError(offer);
			break;
		default:
			System.out.println("unknown step " + step);
		}
	}

	/** Digits are an int, true/false a boolean, "…" or any other word a string. */
	private static Object value(String word) {
		// A word that starts with a quote loses its first and last characters and stays a string,
		// so "5" in quotes gives the string 5; key="x" does not start with a quote and is kept
		// whole.
		if (word.startsWith("\"")) return word.substring(1, word.length() - 1);
		// An optional minus and then digits; a value outside the int range, such as 99999999999,
		// makes Integer.valueOf throw NumberFormatException.
		if (word.matches("-?\\d+")) return Integer.valueOf(word);
		if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
		return word;
	}

	private static Map<String, String> pairs(List<String> words) {
		Map<String, String> pairs = new HashMap<String, String>();
		for (String word : words) {
			// Splits only at the first =, so a=b=c gives key a and value b=c, and a word with no =
			// maps to an empty value.
			String[] kv = word.split("=", 2);
			// Quotes at either end of the value are removed; with a repeated key the later word
			// wins.
			pairs.put(kv[0], kv.length > 1 ? kv[1].replaceAll("^\"|\"$", "") : "");
		}
		return pairs;
	}

	/**
	 * Runs the device until idle: starts the activities the app asked for, answers the store's
	 * purchase screen as cancelled, and prints what the app showed and sent.
	 */
	private void runUntilIdle() throws Exception {
		// Repeats until a full pass neither starts an activity nor answers a purchase screen,
		// because each of those can queue more work on the main looper.
		for (boolean busy = true; busy; ) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			// The loop's update sets busy for each activity taken from the queue, so any start
			// forces another pass.
			for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
				// An intent with no component, or one naming another package, can't be built here,
				// so it is only printed.
				if (started.getComponent() == null || !started.getComponent().getPackageName().equals(app.getPackageName())) {
					System.out.println("sent " + started.getAction() + " to " + started.getPackage());
					continue;
				}
				Class<?> cls = Class.forName(started.getComponent().getClassName());
				System.out.println("started " + cls.getSimpleName());
				// Built with the started intent so that the activity sees its extras, and kept so
				// that later passes check it too.
				activities.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), started).setup().get());
			}
			// Services are printed but never run, which covers the requests sent to the push
			// service.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				System.out.println("sent " + started.getAction() + " to " + started.getPackage());
			}
			for (Activity activity : activities) {
				IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
				// The shadow keeps returning the last request, so seen makes sure each one is
				// answered only once.
				if (screen != null && seen.add(screen)) {
					System.out.println("purchase screen: cancelled");
					shadowOf(activity).callOnActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
					busy = true;
				}
			}
		}
		// Only the latest toast's text is available, so two toasts in one step print just the
		// second.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			if (seen.add(n)) System.out.println("notification " + n.tickerText + " | " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		Vibrator vibrator = air.getSystemService(Vibrator.class);
		// Cancelled after printing, so the same vibration is not printed again after the next
		// step.
		if (shadowOf(vibrator).isVibrating()) {
			System.out.println("vibrate " + shadowOf(vibrator).getMilliseconds() + " ms");
			vibrator.cancel();
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is checked, so when one step shows two alerts only the second is
		// printed.
		if (alert != null && seen.add(alert)) System.out.println("alert " + shadowOf(alert).getMessage());
		// Unlike idle, this also runs tasks posted with a delay, no matter how long the delay.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();	// the delayed finishes
		for (Activity activity : activities) {
			// The AIR activity is a plain Activity, so it gets a fixed label instead of its class
			// name.
			if (activity.isFinishing() && seen.add(activity)) System.out.println("finished " + (activity == air ? "the AIR app's activity" : activity.getClass().getSimpleName()));
		}
	}
}
