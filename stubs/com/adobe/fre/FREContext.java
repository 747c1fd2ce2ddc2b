// Stands in for the AIR runtime's FREContext (the AIR runtime is a host, not served by any registry).
package com.adobe.fre;

import java.util.Map;

import android.app.Activity;

/**
 * An extension context: its functions by name, the app's activity, and status events to the
 * ActionScript side. The host attaches the activity and receives the events.
 */
public abstract class FREContext {

	/** The host's side of dispatchStatusEventAsync. */
	public interface StatusListener {
		void onStatusEvent(String code, String level);
	}

	private Activity mActivity;
	private StatusListener mListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** Called by the host once it has created the context. */
	public void attach(Activity activity, StatusListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** Hands the event to the host, which queues it for the ActionScript side. */
	public void dispatchStatusEventAsync(String code, String level) {
		if (mListener != null) mListener.onStatusEvent(code, level);
	}
}
