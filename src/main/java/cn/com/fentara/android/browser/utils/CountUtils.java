/*
 * Sends a fire-and-forget POST that increments a server counter for a channel id, logging only
 * whether the request succeeded.
 */
package cn.com.fentara.android.browser.utils;

import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.common.android.utils.Logs;

public class CountUtils {
    
    private final static String TAG = "CountUtils";
    
    /**
     * Ids of zero or below are ignored. The id goes in the query string, and neither success nor
     * failure is retried or reported to the caller.
     */
    public static void incCounterAsyn(final int counterId) {
        if (counterId > 0) {
            AsyncHttpClient.getHttpClientInstance().post(Interface.APP_COUNTER + "?channel=" + counterId, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {
                    Logs.v(TAG, "Send count request success: " + counterId);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Logs.v(TAG, "Send count request fail: " + counterId);
                }
            });
        }
    }

}
