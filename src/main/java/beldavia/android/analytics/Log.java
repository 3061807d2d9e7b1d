package beldavia.android.analytics;

/**
 * Writes the library's messages to android.util.Log under one tag.
 */
final class Log {
	private static final String TAG = "BeldaViaAnalytics";

	static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}

	static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
