// Stands in for the AIR runtime's FREObject (the AIR runtime is a host, not served by any registry).
package com.adobe.fre;

/**
 * An ActionScript value: an int, a Boolean or a String. Reading it as another type throws
 * FRETypeMismatchException, as the runtime does.
 */
public class FREObject {
	private final Object mValue;

	private FREObject(Object value) {
		mValue = value;
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Integer.class);
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Boolean.class);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(String.class);
	}

	private <T> T as(Class<T> type) throws FRETypeMismatchException {
		if (!type.isInstance(mValue)) {
			throw new FRETypeMismatchException("not " + type.getSimpleName() + ": " + mValue);
		}
		return type.cast(mValue);
	}

	@Override
	public String toString() {
		return String.valueOf(mValue);
	}
}
