package air.jp.boi.pocketKnights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.InAppBillingService;
import com.google.android.gcm.GCMRegistrar;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, shared by examples/AirHost and the tests: the device that the app runs on, and
 * the AIR runtime that loads an extension and calls its functions.
 */
public final class Host {
	private Host() {
	}

	/** The device has the push service and the store's billing service; returns the store. */
	public static BillingStandIn prepareDevice(Application app) {
		PackageInfo pushService = new PackageInfo();
		pushService.packageName = GCMRegistrar.PUSH_SERVICE_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(pushService);
		BillingStandIn store = new BillingStandIn(app);
		Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(InAppBillingService.PACKAGE, "BillingService"), store);
		return store;
	}

	/** Loads an extension as AIR does: new, initialize(), createContext(""), on the activity. */
	public static FREContext load(String extension, Activity activity, FREContext.StatusListener listener) throws Exception {
		FREExtension ext = (FREExtension) Class.forName(extension).getDeclaredConstructor().newInstance();
		ext.initialize();
		FREContext context = ext.createContext("");
		context.attach(activity, listener);
		return context;
	}

	/** Calls a function of the context; an Integer, Boolean or String each becomes that AIR type. */
	public static FREObject call(FREContext context, String name, Object... values) throws Exception {
		FREObject[] args = new FREObject[values.length];
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof Integer) args[i] = FREObject.newObject((Integer) values[i]);
			else if (values[i] instanceof Boolean) args[i] = FREObject.newObject((Boolean) values[i]);
			else args[i] = FREObject.newObject((String) values[i]);
		}
		return context.getFunctions().get(name).call(context, args);
	}

	/** The push service delivers an intent to the app's GCMIntentService. */
	public static void deliver(Intent intent) {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 0).get();
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}
}
