package net.cyvenor.sdk.air.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import net.cyvenor.sdk.Factory;
import net.cyvenor.sdk.Offer;
import net.cyvenor.sdk.Receiver;
import net.cyvenor.sdk.air.OfferwallAIRWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements a native wrapper to the Offerwall initialize
 * method : <br>
 * Takes as input parameters : <br>
 * a String applicationId as the first parameter, <br>
 * a boolean useReceiver as the second parameter, <br>
 * and an int mode as the third one.
 */
public class OfferwallInitialize implements FREFunction {

    /**
     * Status event codes sent to the AIR side. Listeners there match these exact strings, so
     * renaming one stops its events from being recognized.
     */
    private static final String EVENT_RECEIVER_FINALIZE_ON_ERROR = "receiverFinalizeOnError";
    private static final String EVENT_RECEIVER_RETRIEVE = "receiverRetrieve";
    /** Just to ease readability : The index of the applicationId argument in the flex function */
    private static final int IDX_APPLICATION_ID = 0;
    /** Just to ease readability : The index of the useReceiver argument in the flex function */
    private static final int IDX_USE_RECEIVER = 1;
    /** Just to ease readability : The index of the mode argument in the flex function */
    private static final int IDX_MODE = 2;

    /**
     * Converts an offer to a JSON String
     */
    private static String toJSONString(final Offer offer) {
        // A null offer yields an empty string, not a JSON object, so the AIR listener can receive
        // an empty event level.
        String offerString;
        if (offer == null) {
            offerString = "";
        } else {
            final JSONObject offerObj = new JSONObject();
            try {
                offerObj.put("appId", offer.getAppId());
                offerObj.put("campaignId", offer.getCampaignId());
                offerObj.put("packageName", offer.getPackageName());
                offerObj.put("scenario", offer.getScenario());
                offerObj.put("appName", offer.getAppName());
                offerObj.put("rewardForUser", offer.getRewardForUser());
                offerObj.put("rewardForMedia", offer.getRewardForMedia());
                offerObj.put("status", offer.getStatus());
            } catch (final JSONException e) {
                Log.e(OfferwallAIRWrapper.LOG_TAG, "Failed to convert offer to a JSON String");
            }
            // After a JSONException, the fields put before the failure are still serialized, so
            // the payload can be a partial object.
            offerString = offerObj.toString();
        }
        return offerString;
    }

    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        Log.d(OfferwallAIRWrapper.LOG_TAG, "call OfferwallInitialize");

        // Parsing in parameters
        String applicationId = "";
        boolean useReceiver = false;
        int mode = 0;
        // Parsing stops at the first failing argument. That argument and the later ones keep their
        // defaults (empty id, no receiver, mode 0), and the SDK is still initialized below with
        // them.
        try {
            applicationId = args[IDX_APPLICATION_ID].getAsString();
            useReceiver = args[IDX_USE_RECEIVER].getAsBool();
            mode = args[IDX_MODE].getAsInt();
        } catch (final IllegalStateException e) {
            Log.e(OfferwallAIRWrapper.LOG_TAG, "IllegalStateException : Error when calling OfferwallInitialize " + e.getMessage());
            e.printStackTrace();
        } catch (final FRETypeMismatchException e) {
            Log.e(OfferwallAIRWrapper.LOG_TAG, "FRETypeMismatchException : Error when calling OfferwallInitialize " + e.getMessage());
            e.printStackTrace();
        } catch (final FREInvalidObjectException e) {
            Log.e(OfferwallAIRWrapper.LOG_TAG, "FREInvalidObjectException : Error when calling OfferwallInitialize " + e.getMessage());
            e.printStackTrace();
        } catch (final FREWrongThreadException e) {
            Log.e(OfferwallAIRWrapper.LOG_TAG, "FREWrongThreadException : Error when calling OfferwallInitialize " + e.getMessage());
            e.printStackTrace();
        }

        // Wrapping receiver to map with AIR framework
        Receiver receiver = null;
        // Without useReceiver, null is passed to the SDK as the receiver.
        if (useReceiver) {
            receiver = new Receiver() {

                @Override
                public boolean finalizeOnError(final Offer offer) {
                    Log.d(OfferwallAIRWrapper.LOG_TAG, "Offerwall receiver called finalizeOnError");
                    // The event is queued asynchronously, so true is returned before any AIR
                    // listener has handled it.
                    context.dispatchStatusEventAsync(EVENT_RECEIVER_FINALIZE_ON_ERROR, toJSONString(offer));
                    return true;
                }

                @Override
                public boolean retrieve(final int productTypeOfferTypes, final Offer offer) {
                    Log.d(OfferwallAIRWrapper.LOG_TAG, "Offerwall receiver called retrieve for " + productTypeOfferTypes);
                    // productTypeOfferTypes is only logged; the event carries just the offer.
                    context.dispatchStatusEventAsync(EVENT_RECEIVER_RETRIEVE, toJSONString(offer));
                    return true;
                }

            };
        }

        // Call the SDK
        Factory.initialize(context.getActivity(), receiver, applicationId, mode);
        // The AIR-side call receives no return value.
        return null;
    }
}
