// Stands in for the AIR runtime's FREFunction (the AIR runtime is a host, not served by any registry).
package com.adobe.fre;

/**
 * A native function that the ActionScript side calls by name.
 */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
