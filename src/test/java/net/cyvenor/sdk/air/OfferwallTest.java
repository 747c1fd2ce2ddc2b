/*
 * Drives the offer-wall AIR wrapper through Host under Robolectric, calling its functions by name.
 * Each test checks what reaches the stub SDK Factory: the receiver it is given, the status events
 * that receiver dispatches, and the offer-wall toast. Every test calls initialize first, so
 * Factory's static receiver and application ID left by an earlier test are overwritten.
 */
package net.cyvenor.sdk.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import air.jp.boi.pocketKnights.Host;

import com.adobe.fre.FREContext;

import net.cyvenor.sdk.Factory;
import net.cyvenor.sdk.Offer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {
    private FREContext context;
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void load() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener records each status event as its code and level joined by one space.
        context = Host.load("net.cyvenor.sdk.air.OfferwallAIRWrapper", activity, (code, level) -> events.add(code + " " + level));
    }

    @Test
    public void offersComeBackAsEventsThroughTheReceiver() throws Exception {
        assertNull(Host.call(context, "initialize", "app123", true, 1));
        final Offer offer = new Offer(Map.of("appId", "app123", "campaignId", "c1"));
        // Called directly on the SDK's receiver, as the network would.
        Factory.getReceiver().retrieve(2, offer);
        Factory.getReceiver().finalizeOnError(offer);
        // The level carries the offer's fields as JSON, and events arrive in call order.
        assertEquals(List.of("receiverRetrieve {\"appId\":\"app123\",\"campaignId\":\"c1\"}",
                "receiverFinalizeOnError {\"appId\":\"app123\",\"campaignId\":\"c1\"}"), events);
    }

    @Test
    public void noReceiverWithoutUseReceiver() throws Exception {
        Host.call(context, "initialize", "app123", false, 1);
        assertNull(Factory.getReceiver());
    }

    @Test
    public void launchesTheOfferWallForTheUserAndScenario() throws Exception {
        Host.call(context, "initialize", "app123", false, 1);
        assertNull(Host.call(context, "launchOfferWall", "user42", "stage1"));
        assertEquals("offer wall of app123 for user user42, scenario stage1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongArgumentTypeLeavesItAndTheLaterOnesAtTheirDefaults() throws Exception {
        // Five is not a String, so the app ID and the later useReceiver flag stay at their
        // defaults, and no receiver is set despite true.
        Host.call(context, "initialize", 5, true, 1);
        assertNull(Factory.getReceiver());
        Host.call(context, "launchOfferWall", 42, "stage1");
        // The empty gaps show the app ID, user and scenario all defaulted to empty strings.
        assertEquals("offer wall of  for user , scenario ", ShadowToast.getTextOfLatestToast());
    }
}
