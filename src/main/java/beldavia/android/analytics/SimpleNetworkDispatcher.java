/*
 * Builds one JSON request body from a list of hits, the app id and the ad id saved in shared
 * preferences, and POSTs it to the base URL. A send counts as successful only on a 2xx answer.
 * okToDispatch lets callers skip uploads while there is no connected network. dispatchRealTime
 * sends a single hit through the same path and discards the result.
 */
package beldavia.android.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Uploads hits to the analytics server: each request is one JSON object holding the app id, the
 * Google ad id and the hits.
 */
class SimpleNetworkDispatcher {
	private final Context mContext;
	private final String mAppId;
	private final String mBaseUrl;

	SimpleNetworkDispatcher(Context context, String appId, String baseUrl) {
		mContext = context;
		mAppId = appId;
		mBaseUrl = baseUrl;
	}

	/**
	 * Returns false both when there is no active network at all (null) and when one exists but is
	 * not connected.
	 */
	boolean okToDispatch() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Returns true only when the server answered 2xx.
	 */
	boolean dispatchHits(List<Hit> hits) {
		// Any IO or JSON failure, including failing to open or write the connection, is logged and
		// returns false, so the caller sees it the same way as a non-2xx answer.
		try {
			JSONArray array = new JSONArray();
			for (Hit hit : hits) {
				array.put(new JSONObject().put("category", hit.category).put("action", hit.action)
						.put("label", hit.label).put("time", hit.mHitTime).put("type", hit.mHitType));
			}
			// The ad id is read again on every call, so an id saved later goes out with the next
			// batch.
			JSONObject body = new JSONObject().put("app_id", mAppId)
					.put("ad_id", SharedPreferencesHelper.getInstance(mContext).getGoogleAdId()).put("hits", array);
			HttpURLConnection connection = (HttpURLConnection) new URL(mBaseUrl).openConnection();
			try {
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				// getResponseCode waits for the server's answer: 204 gives true, while 301 or 500
				// give false.
				int code = connection.getResponseCode();
				if (Fields.DEBUG) {
					Log.i("post " + hits.size() + " hits: " + code);
				}
				return code >= 200 && code < 300;
			} finally {
				// Runs in finally, so the connection is released whether the method returns or
				// throws.
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			Log.w("Error posting hits: " + e);
			return false;
		}
	}

	void dispatchRealTime(Hit hit) {
		// The boolean result is dropped, so a failed real-time hit is neither retried nor stored
		// here.
		dispatchHits(Collections.singletonList(hit));
	}
}
