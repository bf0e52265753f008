package cn.com.fentara.android.framework.http.client;

import android.content.Context;

import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.common.android.utils.Logs;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs HTTP requests on a thread pool (OkHttp underneath) and hands each answer to its
 * AsyncHttpResponseHandler on the main thread. GET requests may go through the response cache
 * (see CacheParams); requests made for a Context can be cancelled together.
 */
public class AsyncHttpClient {

	private static final String TAG = "AsyncHttpClient";
	private static final int TIME_OUT = 10;

	private static AsyncHttpClient instance;
	/**
	 * The clients with a fixed pool, one per pool size.
	 */
	private static final Map<Integer, AsyncHttpClient> fixedPoolClients = new HashMap<Integer, AsyncHttpClient>();

	private final OkHttpClient okHttpClient;
	private final ExecutorService threadPool;
	/**
	 * The requests made for each Context, so cancelRequests can find them.
	 */
	private final Map<Context, List<RequestTask>> requestMap = new WeakHashMap<Context, List<RequestTask>>();

	private AsyncHttpClient(OkHttpClient okHttpClient, ExecutorService threadPool) {
		this.okHttpClient = okHttpClient;
		this.threadPool = threadPool;
	}

	/**
	 * @return the shared client, whose pool grows with the requests
	 */
	public static synchronized AsyncHttpClient getHttpClientInstance() {
		if (instance == null) {
			OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
					.readTimeout(TIME_OUT, TimeUnit.SECONDS)
					.writeTimeout(TIME_OUT, TimeUnit.SECONDS)
					.build();
			instance = new AsyncHttpClient(okHttpClient, Executors.newCachedThreadPool());
		}
		return instance;
	}

	/**
	 * @return a client whose requests run on a pool of threadCount threads, so at most that many
	 *         run at once; the same client for the same count
	 */
	public AsyncHttpClient getHttpClientAndFixedThreadPool(int threadCount) {
		synchronized (fixedPoolClients) {
			AsyncHttpClient client = fixedPoolClients.get(threadCount);
			if (client == null) {
				client = new AsyncHttpClient(okHttpClient, Executors.newFixedThreadPool(threadCount));
				fixedPoolClients.put(threadCount, client);
			}
			return client;
		}
	}

	/**
	 * GET the url for the context.
	 *
	 * @param cacheParams how the answer is cached; null: not at all
	 */
	public void get(Context context, String url, CacheParams cacheParams, AsyncHttpResponseHandler handler) {
		Request request = new Request.Builder().url(url).get().build();
		submit(context, new RequestTask(request, cacheParams, handler));
	}

	/**
	 * POST the url with no fields.
	 */
	public void post(String url, AsyncHttpResponseHandler handler) {
		post(url, null, new RequestParams(), null, handler);
	}

	/**
	 * POST the fields as a form.
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		post(url, null, params, null, handler);
	}

	/**
	 * POST the fields with these headers.
	 *
	 * @param contentType the type of the body; null: the fields go as a form
	 *        (application/x-www-form-urlencoded), else the encoded fields are sent with that type
	 */
	public void post(String url, Map<String, String> headers, RequestParams params, String contentType,
			AsyncHttpResponseHandler handler) {
		RequestBody body;
		if (contentType == null) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
				form.add(entry.getKey(), entry.getValue());
			}
			body = form.build();
		} else {
			body = RequestBody.create(params.toString(), MediaType.parse(contentType));
		}
		Request.Builder builder = new Request.Builder().url(url).post(body);
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				builder.addHeader(entry.getKey(), entry.getValue());
			}
		}
		submit(null, new RequestTask(builder.build(), null, handler));
	}

	/**
	 * Cancels the requests made for the context that have not answered yet: a request cancelled
	 * before its answer is handed over reports nothing.
	 *
	 * @param mayInterruptIfRunning whether a request already running is stopped too
	 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		List<RequestTask> tasks;
		synchronized (requestMap) {
			tasks = requestMap.remove(context);
		}
		if (tasks != null) {
			for (RequestTask task : tasks) {
				task.cancel(mayInterruptIfRunning);
			}
		}
	}

	private void submit(Context context, RequestTask task) {
		task.future = threadPool.submit(task);
		if (context != null) {
			synchronized (requestMap) {
				List<RequestTask> tasks = requestMap.get(context);
				if (tasks == null) {
					tasks = new ArrayList<RequestTask>();
					requestMap.put(context, tasks);
				}
				for (Iterator<RequestTask> it = tasks.iterator(); it.hasNext();) {
					if (it.next().future.isDone()) {
						it.remove();
					}
				}
				tasks.add(task);
			}
		}
	}

	/**
	 * One request: asks the cache and the network as its CacheParams say and reports to the
	 * handler unless it was cancelled.
	 */
	private class RequestTask implements Runnable {

		private final Request request;
		private final CacheParams cacheParams;
		private final AsyncHttpResponseHandler handler;
		private volatile boolean cancelled;
		private volatile Call call;
		volatile Future<?> future;

		RequestTask(Request request, CacheParams cacheParams, AsyncHttpResponseHandler handler) {
			this.request = request;
			this.cacheParams = cacheParams;
			this.handler = handler;
		}

		@Override
		public void run() {
			String url = request.url().toString();
			if (cacheParams != null && !cacheParams.isNetworkFirst()) {
				String cached = CacheManager.getCache(url, cacheParams.getCacheType());
				if (cached != null) {
					sendSuccess(HttpURLConnection.HTTP_OK, cached);
					return;
				}
			}
			Throwable error;
			String content = null;
			try {
				call = okHttpClient.newCall(request);
				if (cancelled) {
					return;
				}
				Response response = call.execute();
				try {
					ResponseBody body = response.body();
					content = body == null ? null : body.string();
				} finally {
					response.close();
				}
				if (response.isSuccessful()) {
					if (cacheParams != null && content != null) {
						CacheManager.putCache(url, content, cacheParams.getCacheType(), cacheParams.getExpire());
					}
					sendSuccess(response.code(), content);
					return;
				}
				error = new IOException("HTTP " + response.code() + " " + response.message());
			} catch (IOException e) {
				error = e;
			}
			Logs.i(TAG, url + " failed: " + error);
			if (cacheParams != null && cacheParams.isNetworkFirst()) {
				String cached = CacheManager.getCache(url, cacheParams.getCacheType());
				if (cached != null) {
					sendSuccess(HttpURLConnection.HTTP_OK, cached);
					return;
				}
			}
			if (!cancelled) {
				handler.sendFailureMessage(error, content);
			}
		}

		private void sendSuccess(int statusCode, String content) {
			if (!cancelled) {
				handler.sendSuccessMessage(statusCode, content);
			}
		}

		void cancel(boolean mayInterruptIfRunning) {
			cancelled = true;
			Call running = call;
			if (mayInterruptIfRunning && running != null) {
				running.cancel();
			}
			future.cancel(mayInterruptIfRunning);
		}
	}
}
