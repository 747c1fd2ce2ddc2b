// Stands in for the offer-wall SDK's Receiver (an ad SDK: not served by any registry, not rebuilt).
package net.cyvenor.sdk;

/**
 * What the app is told of the offers that the network hands back.
 */
public interface Receiver {
    boolean finalizeOnError(Offer offer);

    boolean retrieve(int productTypeOfferTypes, Offer offer);
}
