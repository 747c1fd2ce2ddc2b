// Stands in for the offer-wall SDK's Factory (an ad SDK: not served by any registry, not rebuilt).
// It keeps the receiver that initialize was given, so the host can hand offers to it, and shows
// the offer wall as a toast naming the application, user and scenario.
package net.cyvenor.sdk;

import android.app.Activity;
import android.widget.Toast;

public final class Factory {
    private static Receiver receiver;
    private static String applicationId;

    private Factory() {
    }

    public static void initialize(final Activity activity, final Receiver receiver, final String applicationId,
            final int mode) {
        Factory.receiver = receiver;
        Factory.applicationId = applicationId;
    }

    /** The receiver given to initialize, or null; the host hands offers to it. */
    public static Receiver getReceiver() {
        return receiver;
    }

    public static void launchOfferWall(final Activity activity, final String endUserId, final String scenario) {
        Toast.makeText(activity, "offer wall of " + applicationId + " for user " + endUserId + ", scenario " + scenario,
                Toast.LENGTH_LONG).show();
    }
}
