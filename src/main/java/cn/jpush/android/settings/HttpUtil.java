/*
 * Wraps Apache HttpClient GET requests: requestAsync hands a URL and post body to an AsyncRequest
 * on a new thread, while fetchBytes and fetchString download synchronously with retries. Both
 * synchronous paths build a fresh client for each attempt through createHttpClient, add the same
 * header from the strings table and set the shared requesting flag before executing. fetchString
 * turns failures into marker strings from the table, which isErrorResult recognises, whereas
 * fetchBytes reports any failure as null. All literal text comes from the strings table, which is
 * XOR-decoded when the class is initialised.
 */
package cn.jpush.android.settings;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 功能说明：标准 HTTP 封装类 。
 */
public final class HttpUtil {

    /**
     * This class only ever assigns true here, just before each execute attempt in fetchBytesOnce
     * and fetchString.
     */
    public static boolean requesting = false;

    /**
     * 异步请求接口
     */
    public static synchronized void requestAsync(final String addr, final String postData, final RequestCallback callback) {
        new StringBuilder(strings[8]).append(addr).toString();
        Logger.init();

        // Both an address and a post body are required; an empty address or a null body reports
        // failure on the caller's thread with an empty message, and no thread is started.
        if (!TextUtils.isEmpty(addr) && postData != null) {
            final String tmpUrl = addr.trim();
            // Each call starts its own thread, so synchronized only serialises thread creation and
            // not the requests themselves; the outcome arrives through callback.
            new Thread(new AsyncRequest(tmpUrl, postData, callback)).start();
        } else {
            callback.onResult(false, "");
        }
    }

    /**
     * 判断请求返回 请求错误的结果
     */
    public static boolean isErrorResult(final String res) {
        // Recognises the failure markers fetchString can return: a null or empty result, or one of
        // four table entries; a genuine response body equal to one of those entries would also
        // count as an error.
        return TextUtils.isEmpty(res) || res.equals(strings[12])
                || res.equals(strings[9])
                || res.equals(strings[11])
                || res.equals(strings[10]);
    }

    /**
     * 获取HTTP连接对象
     */
    public static DefaultHttpClient createHttpClient() {
        // Every call builds a new client with HTTP/1.1, the table charset and user agent, Nagle
        // disabled, and 30 000 ms for both connecting and waiting on reads, so a silent server
        // costs up to 30 s per phase before execute throws.
        final BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, strings[13]);
        HttpProtocolParams.setUserAgent(params, strings[14]);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);

        final DefaultHttpClient httpClient = new DefaultHttpClient(params);
        return httpClient;

    }

    /**
     * 向指定的URL请求字节流，最多请求四轮，每轮最多尝试五次；其余参数不起作用
     *
     * @param requestUrl   请求地址
     * @return 请求结果
     */
    public static byte[] fetchBytes(String requestUrl, int retryNum, long retryTimeout, int timeout) {
        byte[] data = null;
        // Up to four rounds of fetchBytesOnce with five tries and a 5000 ms base delay; because
        // that delay grows with each try, one fully failing round sleeps 5+10+15+20 = 50 s, so
        // four rounds wait 200 s plus connection timeouts before null is returned.
        for (int i = 0; i < 4; i++) {
            data = fetchBytesOnce(requestUrl, 5, 5000L);
            if (data != null) {
                break;
            }
        }
        return data;
    }

    /**
     * Performs one round: it repeats the GET until a response arrives or retryNum tries fail, then
     * accepts the body only for status 200 with a positive length header (strings[4]) that the
     * downloaded body reaches; every other outcome returns null.
     */
    private static byte[] fetchBytesOnce(final String requestUrl, int retryNum, long retryTimeout) {
        // Out-of-range arguments are replaced, not rejected: a retryNum of 0 or 11 becomes a
        // single try, and a delay of 100 ms or 90 000 ms becomes 2000 ms.
        if (retryNum <= 0 || retryNum > 10) {
            retryNum = 1;
        }
        if (retryTimeout < 200L || retryTimeout > 60000L) {
            retryTimeout = 2000L;
        }
        new StringBuilder(strings[6]).append(requestUrl).toString();
        Logger.endTrace();

        final HttpGet httpget;
        try {
            // An unparsable URL makes the HttpGet constructor throw, which is reported as null
            // without any network attempt.
            httpget = new HttpGet(requestUrl);
        } catch (final Exception e) {
            return null;
        }
        httpget.addHeader(strings[5], strings[7]);

        byte[] data = null;
        HttpResponse response;
        int currRetry = 0;
        while (true) {
            try {
                requesting = true;
                final DefaultHttpClient httpClient = createHttpClient();
                response = httpClient.execute(httpget);
                if (response != null) {
                    break;
                }
            } catch (final Exception ex) {
                Logger.onReset();
            }
            // The sleep grows linearly with the try count; with five tries and 5000 ms the waits
            // are 5, 10, 15 and 20 s, and the fifth failure aborts the request and returns null
            // without sleeping again.
            if (++currRetry >= retryNum) {
                httpget.abort();
                return data;
            } else {
                try {
                    Thread.sleep(retryTimeout * currRetry);
                } catch (final InterruptedException ie) {
                    // 睡眠被中断时忽略，继续重试
                }
            }
        }

        // Reached only with a non-null response, because the loop above either breaks on one or
        // returns.
        int respCode = response.getStatusLine().getStatusCode();
        if (HttpStatus.SC_OK == respCode) {
            HttpEntity httpEntity = null;
            int contentLength = 0;
            String tmp;
            try {
                httpEntity = response.getEntity();
                if (httpEntity == null) {
                    Logger.endTrace();
                    return data;
                }

                final Header contentLenHeaderArr = response.getFirstHeader(strings[4]);
                if (contentLenHeaderArr != null) {
                    tmp = contentLenHeaderArr.getValue();
                } else {
                    tmp = null;
                }

                if (tmp != null) {
                    // A non-numeric header value throws NumberFormatException, which the catch
                    // below turns into a null result.
                    int parsed = Integer.parseInt(tmp);
                    contentLength = parsed;
                }
                // The whole body is read into memory before the length is checked, so when the
                // header is missing (contentLength left at 0) the body is still downloaded and
                // then discarded.
                final byte[] resByteArr = EntityUtils.toByteArray(response.getEntity());
                if (contentLength == 0) {
                    Logger.endTrace();
                    return data;
                }
                // A body at least as long as the declared length is accepted; with a header of
                // 1024, a 1000-byte body yields null and a 1024-byte body is returned.
                if (resByteArr.length >= contentLength) {
                    data = resByteArr;
                    return data;
                } else {
                    Logger.endTrace();
                    return data;
                }
            } catch (final Exception e) {
                Logger.onReset();
                return data;
            } finally {
                // Runs on every exit from the try, including the early returns, so the entity's
                // stream is released whether or not its bytes were kept.
                if (response != null && httpEntity != null) {
                    try {
                        httpEntity.consumeContent();
                    } catch (final IOException e) {
                        Logger.onReset();
                    }
                }
            }
        } else {
            // Any status other than 200, including other 2xx codes such as 204, ends in null.
            String desc = "";
            if (HttpStatus.SC_NOT_FOUND == respCode) {
                desc = strings[2];
            } else if (HttpStatus.SC_BAD_REQUEST == respCode) {
                desc = strings[3];
            } else {
                desc = strings[0] + respCode + strings[1];
            }
            desc += requestUrl;
            Logger.endTrace();
            return data;
        }
    }

    /**
     * 发送http请求，并接收返回的内容，最多尝试五次
     *
     * @param requestUrl     请求的url地址
     * @param retryTimeout   重试的时间间隔
     * @return 返回的内容或错误标记
     */
    public static String fetchString(String requestUrl, int retryNum, long retryTimeout) {
        new StringBuilder(strings[16]).append(requestUrl).toString();
        Logger.endTrace();

        //如果重试的等待时间出现不正常的情况 则进行修正
        if (retryTimeout < 200L || retryTimeout > 60000L) {
            retryTimeout = 2000L;
        }

        //创建发送的http请求
        HttpGet request = new HttpGet(requestUrl);
        request.addHeader(strings[5], strings[7]);

        String data = null;
        HttpResponse response;
        HttpEntity entity = null;

        int currRetry = 0;
        do {
            try {
                requesting = true;

                //连接设置
                DefaultHttpClient httpclient = createHttpClient();
                response = httpclient.execute(request);

                // A response without a status line counts as a failed try, since the status code
                // is read from it below.
                if (response != null && response.getStatusLine() != null) {
                    break;
                }
            } catch (Exception e) {
                Logger.onReset();
            }

            // retryNum is ignored here: exactly five tries are made with a constant pause of
            // retryTimeout between them, for example four 2000 ms pauses totalling 8 s, unlike the
            // growing delay in fetchBytesOnce. After the fifth failure the marker strings[11] is
            // returned.
            if (++currRetry >= 5) {
                request.abort();
                return strings[11];
            } else {
                try {
                    Thread.sleep(retryTimeout);
                } catch (InterruptedException ie) {
                    // 睡眠被中断时忽略，继续重试
                }
            }
        } while (true);

        // Any 2xx status counts as success and returns the body decoded with the table charset; a
        // null body or a read failure is replaced by the generic marker strings[12].
        int statusCode = response.getStatusLine().getStatusCode();
        //取得返回内容
        if (statusCode >= HttpStatus.SC_OK
                && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
            try {
                entity = response.getEntity();
                data = EntityUtils.toString(entity, strings[13]);

                if (data == null) {
                    Logger.onReset();
                    data = strings[12];
                }
            } catch (Exception e) {
                Logger.clear();
                data = strings[12];
            } finally {
                // Releases the entity's stream whether reading succeeded or failed.
                if (response != null && entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        Logger.onWarning();
                    }
                }
            }
        } else if (statusCode >= HttpStatus.SC_BAD_REQUEST && statusCode < 500) {
            // Only 400 gets its own marker, strings[9]; 401, 404, 406, 408 and 409 map to
            // strings[12], and any other 4xx status such as 403 leaves data null, which
            // isErrorResult also treats as an error.
            if (HttpStatus.SC_BAD_REQUEST == statusCode) {
                new StringBuilder(strings[17]).append(requestUrl).toString();
                Logger.endTrace();
                data = strings[9];
            } else if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
                new StringBuilder(strings[18]).append(requestUrl).toString();
                Logger.endTrace();
                data = strings[12];
            } else if (HttpStatus.SC_NOT_FOUND == statusCode) {
                new StringBuilder(strings[2]).append(requestUrl).toString();
                Logger.endTrace();
                data = strings[12];
            } else if (HttpStatus.SC_NOT_ACCEPTABLE == statusCode) {
                new StringBuilder(strings[21]).append(requestUrl).toString();
                Logger.endTrace();
                data = strings[12];
            } else if (HttpStatus.SC_REQUEST_TIMEOUT == statusCode) {
                new StringBuilder(strings[19]).append(requestUrl).toString();
                Logger.endTrace();
                data = strings[12];
            } else if (HttpStatus.SC_CONFLICT == statusCode) {
                new StringBuilder(strings[15]).append(requestUrl).toString();
                Logger.endTrace();
                data = strings[12];
            }
        } else if (statusCode >= HttpStatus.SC_INTERNAL_SERVER_ERROR && statusCode < 600) {
            // 5xx statuses yield the generic marker, as does every status handled by the final
            // else, such as a 304.
            new StringBuilder(strings[20]).append(statusCode).append(strings[1]).append(requestUrl).toString();
            Logger.endTrace();
            data = strings[12];
        } else {
            new StringBuilder(strings[0]).append(statusCode).append(strings[1]).append(requestUrl).toString();
            Logger.endTrace();
            data = strings[12];
        }

        return data;
    }

    /**
     * 字符串以五位循环掩码异或存储，类加载时还原
     */
    private static String[] decode(final String[] encoded) {
        // Each character is XORed with a key chosen by its position modulo 5 from the sequence 61,
        // 28, 124, 26, 42, so indexes 0 and 5 share key 61 and index 7 uses 124; the decoded
        // strings are interned.
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            do {
                final int pos = i % 5;
                chars[i] = (char) (chars[i] ^ (pos == 0 ? 61 : pos == 1 ? 28 : pos == 2 ? 124 : pos == 3 ? 26 : 42));
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Initialised when the class loads; methods index into it by position (indexes 0 to 21 are in
     * use), so the order of entries must stay fixed.
     */
    private static final String[] strings = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
    });

}
