// Stands in for the AIR runtime's FRETypeMismatchException (the AIR runtime is a host, not served by any registry).
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException(String message) {
		super(message);
	}
}
