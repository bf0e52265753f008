package cn.com.pc.framwork.module.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP client of the framework, on OkHttp with a disk cache. Made once by Builder.build().
 * Every request carries the global headers of the builder and is tagged with its request id, so
 * cancelRequest(tag) can stop it.
 */
public class HttpManager {

    public enum RequestType {
        /** The cached answer when there is one, the network otherwise. */
        CACHE_FIRST,
        /** The network, the cached answer when the network fails. */
        NETWORK_FIRST,
        /** Only the cached answer. */
        FORCE_CACHE,
        /** Only the network. */
        FORCE_NETWORK,
        /** The cached answer first, then the network's. */
        CACHE_FIRST_AND_FORCE_NETWORK
    }

    public enum RequestMode {
        GET,
        POST,
        HEAD
    }

    public enum RequestMediaType {
        IMAGE_JPG("image/jpeg");

        private final String mediaType;

        RequestMediaType(String mediaType) {
            this.mediaType = mediaType;
        }
    }

    private static final long CACHE_SIZE = 20 * 1024 * 1024;

    private static HttpManager httpManager;

    private final OkHttpClient client;
    /** The client for https URLs: it resolves through HttpDNS only when the builder set https. */
    private final OkHttpClient httpsClient;
    private final Map<String, String> headers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpManager(Builder builder) {
        headers = builder.headers;
        client = new OkHttpClient.Builder()
                .cache(new Cache(new File(builder.application.getCacheDir(), "http_cache"), CACHE_SIZE))
                .dns(builder.executeNewDomain ? new CDNDns() : Dns.SYSTEM)
                .build();
        httpsClient = builder.https ? client : client.newBuilder().dns(Dns.SYSTEM).build();
    }

    public static HttpManager getInstance() {
        return httpManager;
    }

    public static void cancelRequest(String tag) {
        if (httpManager == null || tag == null) {
            return;
        }
        for (Call call : httpManager.client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : httpManager.client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Blocking request. Returns null when it fails.
     */
    public PCResponse syncRequest(String url, RequestType requestType, RequestMode requestMode, String reqId, Map<String, String> headers, Map<String, String> params) {
        try {
            return request(buildRequest(url, requestMode, reqId, headers, params), requestType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Request on a worker thread: doInBackground runs there, onResponse and onFailure on the main
     * thread. With CACHE_FIRST_AND_FORCE_NETWORK the handler is called for the cached answer and
     * again for the network's. A cancelled request calls nothing.
     */
    public void asyncRequest(final String url, final RequestCallBackHandler handler, final RequestType requestType, final RequestMode requestMode, final String reqId, final Map<String, String> headers, final Map<String, String> params) {
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = buildRequest(url, requestMode, reqId, headers, params);
                    if (requestType == RequestType.CACHE_FIRST_AND_FORCE_NETWORK) {
                        Response cached = cached(clientFor(request), request);
                        if (cached != null) {
                            deliver(handler, toPCResponse(cached));
                        }
                        deliver(handler, request(request, RequestType.FORCE_NETWORK));
                    } else {
                        deliver(handler, request(request, requestType));
                    }
                } catch (RequestCanceledException e) {
                    // cancelled by cancelRequest
                } catch (final Exception e) {
                    if (handler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onFailure(0, e);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * GET on a worker thread; the callback is called on that thread. A cancelled request calls
     * nothing.
     */
    public void asyncRequest(final String url, final RequestCallBack callBack, final RequestType requestType, final String tag) {
        client.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                PCResponse response;
                try {
                    response = request(buildRequest(url, RequestMode.GET, tag, null, null), requestType);
                } catch (RequestCanceledException e) {
                    return;
                } catch (Exception e) {
                    callBack.onReceiveFailure(e);
                    return;
                }
                callBack.onReceiveResponse(response);
            }
        });
    }

    /**
     * Blocking multipart POST of the params and the file (form field fileKey, file name fileName,
     * or the file's own name when that is null). The request is tagged with reqId, or with tag
     * when reqId is null. Returns null when it fails.
     */
    public PCResponse syncRequestWithFile(String fileKey, String fileName, String url, String reqId, RequestMediaType mediaType, File file, String tag, Map<String, String> headers, Map<String, String> params) {
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        body.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
            }
            body.addFormDataPart(fileKey, fileName != null ? fileName : file.getName(), RequestBody.create(file, MediaType.get(mediaType.mediaType)));
            Request.Builder builder = new Request.Builder().url(url).tag(reqId != null ? reqId : tag).post(body.build());
            addHeaders(builder, this.headers);
            addHeaders(builder, headers);
            Request request = builder.build();
            return toPCResponse(call(clientFor(request), request, CacheControl.FORCE_NETWORK));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Request buildRequest(String url, RequestMode requestMode, String tag, Map<String, String> headers, Map<String, String> params) {
        Request.Builder builder = new Request.Builder().tag(tag);
        addHeaders(builder, this.headers);
        addHeaders(builder, headers);
        if (requestMode == RequestMode.POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
            }
            builder.url(urlBuilder.build());
            if (requestMode == RequestMode.HEAD) {
                builder.head();
            }
        }
        return builder.build();
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private OkHttpClient clientFor(Request request) {
        return request.isHttps() ? httpsClient : client;
    }

    private PCResponse request(Request request, RequestType requestType) throws IOException {
        OkHttpClient client = clientFor(request);
        switch (requestType) {
            case FORCE_CACHE: {
                Response cached = cached(client, request);
                if (cached == null) {
                    throw new IOException("no cached response for " + request.url());
                }
                return toPCResponse(cached);
            }
            case CACHE_FIRST: {
                Response cached = cached(client, request);
                return toPCResponse(cached != null ? cached : call(client, request, CacheControl.FORCE_NETWORK));
            }
            case CACHE_FIRST_AND_FORCE_NETWORK: {
                // A blocking call has one answer: the cached one, while the network refreshes the
                // cache for the next call; the network's when nothing is cached.
                Response cached = cached(client, request);
                if (cached == null) {
                    return toPCResponse(call(client, request, CacheControl.FORCE_NETWORK));
                }
                client.newCall(request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // reading the whole body stores it in the cache
                        toPCResponse(response);
                    }
                });
                return toPCResponse(cached);
            }
            case NETWORK_FIRST:
                try {
                    return toPCResponse(call(client, request, CacheControl.FORCE_NETWORK));
                } catch (RequestCanceledException e) {
                    throw e;
                } catch (IOException e) {
                    Response cached = cached(client, request);
                    if (cached == null) {
                        throw e;
                    }
                    return toPCResponse(cached);
                }
            default:
                return toPCResponse(call(client, request, CacheControl.FORCE_NETWORK));
        }
    }

    /** The cached response, or null when the cache has none. */
    private static Response cached(OkHttpClient client, Request request) throws IOException {
        Response response = call(client, request, CacheControl.FORCE_CACHE);
        if (response.cacheResponse() == null && response.networkResponse() == null) {
            response.close();
            return null;
        }
        return response;
    }

    private static Response call(OkHttpClient client, Request request, CacheControl cacheControl) throws IOException {
        Call call = client.newCall(request.newBuilder().cacheControl(cacheControl).build());
        try {
            return call.execute();
        } catch (IOException e) {
            if (call.isCanceled()) {
                throw new RequestCanceledException(e);
            }
            throw e;
        }
    }

    /** Reads the whole body, so the response is closed afterwards. */
    private static PCResponse toPCResponse(Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            String text = body != null ? body.string() : null;
            return new PCResponse(response.code(), text, response.headers().toMultimap());
        }
    }

    private void deliver(final RequestCallBackHandler handler, final PCResponse response) {
        if (handler == null) {
            return;
        }
        final Object result = handler.doInBackground(response);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onResponse(result, response);
            }
        });
    }

    public static class PCResponse {
        private final int code;
        private final String response;
        private final Map<String, List<String>> headers;

        PCResponse(int code, String response, Map<String, List<String>> headers) {
            this.code = code;
            this.response = response;
            this.headers = headers;
        }

        public int getCode() {
            return code;
        }

        public String getResponse() {
            return response;
        }

        /** Header names are matched without regard to case. */
        public Map<String, List<String>> getHeaders() {
            return headers;
        }
    }

    public interface RequestCallBack {
        void onReceiveFailure(Exception e);

        void onReceiveResponse(PCResponse response);
    }

    private static class RequestCanceledException extends IOException {
        RequestCanceledException(IOException cause) {
            super(cause);
        }
    }

    /** Resolves a host to an address HttpDNS gave for it, or through the system when it has none. */
    private static class CDNDns implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            if (HttpCDNManager.httpCDNEnable) {
                String ip = HttpCDNManager.getInstants().getCNDIP(hostname);
                if (ip != null) {
                    return Collections.singletonList(InetAddress.getByName(ip));
                }
            }
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    public static class Builder {
        private final Application application;
        private boolean httpCDNEnable;
        private List<String> cdnDomains;
        private Map<String, String> headers = new HashMap<>();
        private boolean executeNewDomain;
        private boolean https;

        public Builder(Application application) {
            this.application = application;
        }

        /**
         * Turns HttpDNS on for the given hosts. The online switch named by onlineConfigKey is not
         * read by this framework: the enable flag given here decides.
         */
        public Builder setHttpCDNEnable(boolean httpCDNEnable, List<String> domains, String onlineConfigKey) {
            this.httpCDNEnable = httpCDNEnable;
            this.cdnDomains = domains;
            return this;
        }

        /** Headers sent with every request. */
        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers != null ? headers : new HashMap<String, String>();
            return this;
        }

        /** Whether requests go to the addresses HttpDNS found for their hosts. */
        public Builder setExecuteNewDomain(boolean executeNewDomain) {
            this.executeNewDomain = executeNewDomain;
            return this;
        }

        /** Whether https requests, too, go to the addresses HttpDNS found. */
        public Builder setHttps(boolean https) {
            this.https = https;
            return this;
        }

        public HttpManager build() {
            httpManager = new HttpManager(this);
            SessionManager.init(application);
            if (httpCDNEnable) {
                HttpCDNManager.setContext(application);
                HttpCDNManager.setDomains(cdnDomains);
                HttpCDNManager.getInstants().setHttpCDNEnable(true);
            }
            return httpManager;
        }
    }
}
