// Stands in for the AIR runtime's FREExtension (the AIR runtime is a host, not served by any registry).
package com.adobe.fre;

/**
 * An extension's initializer: the runtime calls initialize(), then createContext(type).
 */
public interface FREExtension {
	void initialize();

	FREContext createContext(String extId);

	void dispose();
}
