package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON object with the app's HTTP client and hands it to a JsonHttpHandler.
 */
public class AsyncDownloadUtils {

	private static final String TAG = "AsyncDownloadUtils";

	/**
	 * Receives the answer. onFailure comes for a failed request and for an answer that is not a
	 * JSON object; by default it shows a toast.
	 */
	public static abstract class JsonHttpHandler {

		public abstract void onSuccess(int statusCode, JSONObject response);

		public void onFailure(Context context, Throwable error, String content) {
			if (error instanceof JSONException) {
				ToastUtils.showLoadFailure(context);
			} else {
				ToastUtils.showNetworkException(context);
			}
		}
	}

	/**
	 * @param cacheParams how the answer may come from the cache; null asks the network
	 */
	public static void getJson(final Context context, String url, CacheParams cacheParams,
			final JsonHttpHandler handler) {
		AsyncHttpClient.getHttpClientInstance().get(context, url, cacheParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject response;
				try {
					response = new JSONObject(content);
				} catch (JSONException e) {
					Logs.i(TAG, "not a JSON object: " + content);
					handler.onFailure(context, e, content);
					return;
				}
				handler.onSuccess(statusCode, response);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(context, error, content);
			}
		});
	}
}
