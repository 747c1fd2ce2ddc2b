package net.cyvenor.sdk.air.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import net.cyvenor.sdk.Factory;
import net.cyvenor.sdk.air.OfferwallAIRWrapper;

/**
 * This class implements a native wrapper to the Offerwall launchOfferWall
 * method
 */
public class OfferwallLaunchOfferwall implements FREFunction {

    /** Just to ease readability : The index of the endUserId argument in the flex function */
    private static final int IDX_END_USER_ID = 0;
    /** Just to ease readability : The index of the scenario argument in the flex function */
    private static final int IDX_SCENARIO = 1;

    @Override
    public FREObject call(final FREContext context, final FREObject[] args) {
        Log.d(OfferwallAIRWrapper.LOG_TAG, "call OfferwallLaunchOfferwall");

        // Parsing in parameters
        String scenario = "";
        String endUserId = "";
        try {
            // Arguments are read in index order, endUserId first. If reading it fails, scenario is
            // never read and stays empty.
            endUserId = args[IDX_END_USER_ID].getAsString();
            scenario = args[IDX_SCENARIO].getAsString();
        } catch (final IllegalStateException e) {
            Log.e(OfferwallAIRWrapper.LOG_TAG, "IllegalStateException : Error when calling OfferwallLaunchOfferwall "
                    + e.getMessage());
            e.printStackTrace();
        } catch (final FRETypeMismatchException e) {
            Log.e(OfferwallAIRWrapper.LOG_TAG, "FRETypeMismatchException : Error when calling OfferwallLaunchOfferwall "
                    + e.getMessage());
            e.printStackTrace();
        } catch (final FREInvalidObjectException e) {
            Log.e(OfferwallAIRWrapper.LOG_TAG, "FREInvalidObjectException : Error when calling OfferwallLaunchOfferwall "
                    + e.getMessage());
            e.printStackTrace();
        } catch (final FREWrongThreadException e) {
            Log.e(OfferwallAIRWrapper.LOG_TAG, "FREWrongThreadException : Error when calling OfferwallLaunchOfferwall "
                    + e.getMessage());
            e.printStackTrace();
        }

        // This runs even when parsing failed, so the offer wall can be launched with empty
        // endUserId or scenario strings.
        Factory.launchOfferWall(context.getActivity(), endUserId, scenario);
        // The AIR-side call receives no return value.
        return null;
    }
}
