// Stands in for the AIR runtime's FREInvalidObjectException (the AIR runtime is a host, not served by any registry).
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}
