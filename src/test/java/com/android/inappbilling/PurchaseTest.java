/*
 * Drives the purchase extension through Host the way AIR would, calling purchaseAPI with a type
 * number, against the store that Host.prepareDevice binds. Type 0 starts a SupportActivity, which
 * the tests build and idle themselves, answering its purchase screen through the shadow activity.
 * The checks cover the status events, toasts, alerts, the purchase data read back through type 2,
 * and what the store still reports as owned. Each test first clears the manager singleton's fields
 * and the extension's static context, so that nothing carries over from an earlier test.
 */
package com.android.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import air.jp.boi.pocketKnights.Host;

import com.adobe.fre.FREContext;
import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private Application app;
	private Activity activity;
	private BillingStandIn store;
	private FREContext context;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void load() throws Exception {
		// The manager is a singleton, so the fields it kept from an earlier test's application are
		// cleared.
		ReflectionHelpers.setField(PurchaseManager.GetInstance(), "mSharedPrePurchaseInfo", null);
		ReflectionHelpers.setField(PurchaseManager.GetInstance(), "mSharedPreTransactionInfo", null);
		PurchaseExtension.context = null;
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		store = Host.prepareDevice(app);
		// Records each event as "code level"; for example, a cancelled purchase is recorded as
		// -1305;none;none;none;0 100.
		context = Host.load("com.android.inappbilling.PurchaseExtension", activity, (code, level) -> events.add(code + " " + level));
	}

	private String call(Object... args) throws Exception {
		// String.valueOf makes a null result read as "null" instead of throwing.
		return String.valueOf(Host.call(context, "purchaseAPI", args));
	}

	/** purchaseAPI 0 productId, and the SupportActivity it starts, run until the store is asked. */
	private SupportActivity buy(String productId) throws Exception {
		// Type 0 answers at once; the purchase itself runs in the SupportActivity it starts, built
		// here from that intent, and idling lets its setup and queries reach the store.
		assertEquals("Success!", call(0, productId));
		Intent started = shadowOf(app).getNextStartedActivity();
		SupportActivity support = Robolectric.buildActivity(SupportActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return support;
	}

	/** The activity finishes once its 1.5 seconds are up. */
	private void assertFinished(Activity support) {
		// Runs the tasks that fall due within 1500 ms, which include the activity's delayed
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(support.isFinishing());
	}

	/** The purchase data of what the store reports as owned. */
	private List<String> owned() {
		return store.getPurchases(app.getPackageName()).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	@Test
	public void cancelledPurchaseIsReportedAndSaved() throws Exception {
		SupportActivity support = buy("item_a");
		IntentSenderRequest screen = shadowOf(support).getLastIntentSenderRequest();
		// The cancelled answer goes through SupportActivity's onActivityResult, as the real
		// purchase screen's answer would.
		shadowOf(support).callOnActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);

		assertEquals(List.of("-1305;none;none;none;0 100"), events);
		assertEquals("CANCEL", ShadowToast.getTextOfLatestToast());
		assertFinished(support);
		// Type 2 reads the saved record as product, code, data and signature joined by semicolons;
		// a cancel saves none for the missing parts.
		assertEquals("item_a;-1305;none;none", call(2));
	}

	@Test
	public void purchaseDataIsReadAndCleared() throws Exception {
		// Type 1 is true only while a record is saved, type 3 clears the record, and an empty
		// record reads as three bare semicolons.
		assertEquals("false", call(1));
		assertEquals(";;;", call(2));
		PurchaseManager.GetInstance().savePurchaseData("item_a", "0", "{}", "sig");
		assertEquals("true", call(1));
		assertEquals("item_a;0;{};sig", call(2));
		assertEquals("Success!", call(3));
		assertEquals("false", call(1));
		assertEquals(";;;", call(2));
	}

	@Test
	public void paidPurchaseIsConsumedAndReported() throws Exception {
		SupportActivity support = buy("item_a");
		IntentSenderRequest screen = shadowOf(support).getLastIntentSenderRequest();
		// The store's pay returns the result intent that the purchase screen would send for
		// item_a.
		Intent paid = store.pay("item_a");
		shadowOf(support).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, paid);

		String data = paid.getStringExtra("INAPP_PURCHASE_DATA");
		assertEquals(List.of("0;" + data + ";;item_a;0 100"), events);
		// A paid purchase is consumed at once, so the store no longer reports anything as owned.
		assertTrue(owned().isEmpty());
		assertEquals("item_a;0;" + data + ";", call(2));
		assertEquals("", PurchaseManager.GetInstance().getTransactionData());
		assertFinished(support);
	}

	@Test
	public void leftOverTransactionIsConsumedBeforeANewPurchase() throws Exception {
		// The first screen is never answered, but the store records item_a as owned, leaving a
		// transaction behind.
		buy("item_a");	// its answer never comes back, but the store was paid
		String data = store.own("item_a");

		SupportActivity support = buy("item_b");
		// The leftover is consumed instead of opening a new screen, and its event differs from a
		// normal purchase's only in the field before the level.
		assertNull(shadowOf(support).getLastIntentSenderRequest());
		assertEquals(List.of("0;" + data + ";;item_a;1 100"), events);
		assertTrue(owned().isEmpty());
		assertEquals("", PurchaseManager.GetInstance().getTransactionData());
	}

	@Test
	public void leftOverWithTheTokenAlreadyConsumedIsNotConsumedAgain() throws Exception {
		buy("item_a");
		String token = new JSONObject(store.own("item_a")).getString("purchaseToken");
		// Saving the owned purchase's token marks it as already consumed, so it stays owned, no
		// event is sent, and an alert is shown instead.
		PurchaseManager.GetInstance().savePurchaseToken(token);

		SupportActivity support = buy("item_b");
		assertNull(shadowOf(support).getLastIntentSenderRequest());
		assertTrue(events.isEmpty());
		assertEquals(1, owned().size());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("GooglePlayに前回の課金情報"));
	}

	@Test
	public void failedSetupIsReportedWithItsCode() throws Exception {
		// Binding fails, so setup fails, and the event carries the code shown below.
		shadowOf(app).declareActionUnbindable(InAppBillingService.ACTION_BIND);
		SupportActivity support = buy("item_a");
		assertEquals(List.of("103;none;none;none;0 100"), events);
		assertFinished(support);
	}

	@Test
	public void emptyProductIdOnlyChecksTheInventory() throws Exception {
		// An empty product ID opens no purchase screen and sends no event; only an alert is shown.
		SupportActivity support = buy("");
		assertNull(shadowOf(support).getLastIntentSenderRequest());
		assertTrue(events.isEmpty());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("決済中に通信エラー"));
	}

	@Test
	public void finishUnknownTypeAndWrongArgument() throws Exception {
		SupportActivity support = buy("");	// the purchase screen stays open behind its alert
		// Type 4 finishes the SupportActivity but leaves the AIR activity running.
		assertEquals("Success!", call(4));
		assertTrue(support.isFinishing());
		assertFalse(activity.isFinishing());
		assertEquals("指定されたtype=7の関数は使用できません。", call(7));
		// An unknown type, or a first argument that is not an int, is answered with text instead
		// of an error.
		assertEquals("not Integer: x", call("x"));
	}
}
