// Stands in for the AIR runtime's FREWrongThreadException (the AIR runtime is a host, not served by any registry).
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
