// Stands in for Google Play's in-app billing service interface (a billing service, not served by any
// registry): the smallest interface that IabHelper binds to.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IInterface;

public interface InAppBillingService extends IInterface {
	String DESCRIPTOR = "com.android.vending.billing.InAppBillingService";
	/** The service is bound with an intent of this action, addressed to PACKAGE. */
	String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	String PACKAGE = "com.android.vending";

	/** 0 when in-app billing is supported for the package. */
	int isBillingSupported(String packageName);

	/** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the purchases owned. */
	Bundle getPurchases(String packageName);

	/**
	 * RESPONSE_CODE and BUY_INTENT, the store's purchase screen for sku. The screen answers with
	 * RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
	 */
	Bundle getBuyIntent(String packageName, String sku);

	/** 0 when the owned purchase with that token is consumed. */
	int consumePurchase(String packageName, String purchaseToken);
}
