package cn.com.pc.framwork.module.http;

/**
 * Callbacks of HttpManager.asyncRequest. doInBackground runs on the worker thread that made the
 * request; its result is then handed to onResponse on the main thread. onFailure also runs on the
 * main thread.
 */
public interface RequestCallBackHandler {

    Object doInBackground(HttpManager.PCResponse response);

    void onResponse(Object result, HttpManager.PCResponse response);

    void onFailure(int statusCode, Exception error);
}
