package cn.com.fentara.android.framework.http.client;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the answer of an AsyncHttpClient request on the main thread; override the callbacks
 * wanted.
 */
public class AsyncHttpResponseHandler {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncHttpResponseHandler() {
	}

	/**
	 * The server answered with a 2xx status.
	 *
	 * @param content the body as text
	 */
	public void onSuccess(int statusCode, String content) {
	}

	/**
	 * The request failed or the server answered with another status.
	 *
	 * @param content the body as text when the server answered, else null
	 */
	public void onFailure(Throwable error, String content) {
	}

	void sendSuccessMessage(final int statusCode, final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, content);
			}
		});
	}

	void sendFailureMessage(final Throwable error, final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(error, content);
			}
		});
	}
}
