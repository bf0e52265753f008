package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the store's servers (mrobot, dl, www, passport3, captcha, upc, my, cmt of
 * appstore.example, their t- test names and the portal.example names): HTTPS on 127.0.0.1:443 and
 * HTTP on 127.0.0.1:80, every answer computed from the request and the catalog in data/.
 * The apps' JVM reaches it through -Djdk.net.hosts.file=stubs/server/hosts and
 * -Djavax.net.ssl.trustStore=stubs/server/truststore.jks (password changeit).
 * <p>
 * Start it alone, from the project root (ports 80 and 443 need root):
 * <pre>
 * javac -d target/store-server stubs/server/src/stubs/server/*.java &amp;&amp; java --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED -cp target/store-server stubs.server.StoreServer
 * </pre>
 * Unknown paths answer 404 and are logged to stderr; SMS codes are "sent" to stderr as well.
 */
public class StoreServer {
    static final String PASSWORD = "changeit";
    private static StoreServer running;

    final File home;
    final Catalog catalog;
    final Passport passport;
    final Media media;
    final OldCatalog oldCatalog;

    private StoreServer(File home) throws IOException {
        this.home = home;
        this.media = new Media(home);
        this.catalog = new Catalog(new File(home, "data"));
        this.passport = new Passport(new File(home, "data"), media);
        this.oldCatalog = new OldCatalog(catalog, passport);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.err.println("store server listening on https://127.0.0.1:443 and http://127.0.0.1:80, data in "
                + running.home.getAbsolutePath());
    }

    /** The loopback address the server listens on (setting stub.server.ip; the hosts file maps every host to it). */
    static final String ADDRESS = System.getProperty("stub.server.ip", "127.0.0.1");

    /**
     * Starts the server in a JVM of its own unless something already listens on ADDRESS:443 (a
     * Robolectric sandbox can't run the JDK's TLS server side), and waits until it listens.
     */
    public static synchronized void ensureRunning() {
        if (listening()) {
            return;
        }
        try {
            String self = StoreServer.class.getResource("StoreServer.class").getPath();
            String classes = java.net.URLDecoder.decode(self.substring(0, self.length() - "stubs/server/StoreServer.class".length()), "UTF-8");
            Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Dstub.server.ip=" + ADDRESS, "--add-opens", "jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED", "-cp", classes, StoreServer.class.getName())
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 300 && !listening(); i++) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last SMS code sent to this mobile number: the server's SMS outbox holds a file a number. */
    public static String smsCode(String mobile) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(Passport.SMS_OUTBOX, mobile).toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ADDRESS, 443), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static synchronized void start() throws Exception {
        StoreServer server = new StoreServer(home());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(server.home, "keystore.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
        for (HttpServer each : new HttpServer[]{https, http}) {
            each.createContext("/", server::handle);
            each.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "store-server");
                thread.setDaemon(true);
                return thread;
            }));
            each.start();
        }
        running = server;
    }

    /** stubs/server seen from the project root, or the current folder when started inside it. */
    private static File home() {
        File fromRoot = new File("stubs/server");
        return new File(fromRoot, "data").isDirectory() ? fromRoot : new File(".");
    }

    private void handle(HttpExchange exchange) {
        Response response;
        try {
            response = route(Request.read(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            response = json(500, map("code", 500, "message", String.valueOf(e)));
        }
        try {
            response.send(exchange);
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private Response route(Request request) throws Exception {
        switch (request.path) {
            // mrobot
            case "/s/onlineinfo/dl/app/index.xsp":
                return json(catalog.homeFeed());
            case "/s/onlineinfo/dl/app/appIndex.xsp":
                return json(catalog.choice("app"));
            case "/s/onlineinfo/dl/app/gameIndex.xsp":
                return json(catalog.choice("game"));
            case "/s/onlineinfo/dl/app/category.xsp":
                return json(catalog.categories(request.param("type")));
            case "/s/onlineinfo/dl/app/detail.xsp": {
                Map<String, Object> detail = catalog.detail(request.intParam("masterId", 0));
                return detail == null ? json(404, map("code", 404, "message", "没有这个应用")) : json(detail);
            }
            case "/s/best/cms/protocol.xsp":
                return document(request, "protocol-service.html");
            case "/s/onlineinfo/dl/app/protocol.xsp":
                return document(request, "protocol-private.html");
            case "/s/onlineinfo/passport/logoutNotice.xsp":
                return document(request, "logout-notice.html");
            case "/v3/itbbs/getUserInfo":
                return passport.userInfo(request);
            // dl
            case "/api/v1.3/cms/recommand/apps/rule3.do":
                return json(catalog.feedPage(request.param("type"), request.intParam("pageNo", 1), request.intParam("pageSize", 12)));
            case "/api/v1.3/cms/recommand/apps/rule1.do":
                return json(catalog.featured(request.intParam("pageNo", 1), request.intParam("pageSize", 20)));
            case "/api/v1.5/cms/recommand/topic.do":
                return json(catalog.topic(request.intParam("index", -1), request.param("type"),
                        request.intParam("pageNo", 1), request.intParam("pageSize", 10)));
            case "/intf/app1/getMasterList.jsp":
                return json(catalog.channelList(request.intParam("channelId", 0), request.intParam("pageNo", 1), request.intParam("pageSize", 20)));
            case "/api/v1.3/master/new/top.do":
                return json(catalog.rank("new", request.intParam("channelId", 0), request.intParam("pageNo", 1), request.intParam("pageSize", 20)));
            case "/api/v1.3/master/hot/top.do":
                return json(catalog.rank("hot", request.intParam("channelId", 0), request.intParam("pageNo", 1), request.intParam("pageSize", 20)));
            case "/api/v1.5/label/android/master.do":
                return json(catalog.label(request.intParam("labelId", 0), request.intParam("pageNo", 1), request.intParam("pageSize", 20)));
            case "/intf/app1/search.jsp":
                return json(catalog.search(request.intParam("channelId", Catalog.CHANNEL_ALL), request.param("keyWord"),
                        request.intParam("pageNo", 1), request.intParam("pageSize", 10)));
            case "/api/v1.3/search/android/relatedword.do":
                // the app encodes the typed text as GBK here (and as UTF-8 for the search itself)
                return json(catalog.suggest(request.rawParam("keyword", Charset.forName("GBK")), request.intParam("size", 20)));
            case "/api/v1.3/user/update/app.do":
                return json(catalog.updates(request.param("apps")));
            case "/api/v1.3/cms/recommand/binding/app.do":
                return json(catalog.binding(request.param("package")));
            case "/intf/app1/getInstallRelatDownload.jsp":
                return json(catalog.promoted());
            // www
            case "/download/android/000143224/1910/intf22793.js":
                return json(catalog.hotWords());
            // passport3
            case "/passport3/rest/login_new.jsp":
                return passport.login(request);
            case "/passport3/passport/mobile_login.jsp":
                return passport.mobileLogin(request);
            case "/passport3/passport/session.jsp":
                return passport.session(request);
            case "/passport3/api/login_xauth.jsp":
                return passport.openLogin(request);
            case "/passport3/api/register4open.jsp":
                return passport.openRegister(request);
            case "/passport3/api/sendVerificationCode2.jsp":
                return passport.verificationCode(request);
            case "/passport3/api/mobile_bind_new.jsp":
                return passport.mobileConfirmed(request);
            case "/passport3/api/mobile_bind2.jsp":
                return passport.bindMobile(request);
            case "/passport3/api/validate_mobile.jsp":
                return passport.validateMobile(request);
            case "/passport3/api/send_resetpassword_mobile_email.jsp":
                return passport.findPassword(request);
            case "/passport3/api/reset_password.jsp":
                return passport.resetPassword(request);
            // my, upc
            case "/intf/syncNickName.jsp":
                return passport.nickname(request);
            case "/upload_head_url.jsp":
                return passport.headUrl(request);
            case "/upload_head.jsp":
                return passport.headUpload(request);
            // captcha
            case "/captcha/slidecaptcha_flush.jsp":
                return passport.captchaFlush();
            case "/captcha/slideCaptchaImg":
                return passport.captchaImage(request, false);
            case "/captcha/slideCaptchaThumb":
                return passport.captchaImage(request, true);
            case "/captcha/slidecaptcha_check.jsp":
                return passport.captchaCheck(request);
            // cmt
            case "/action/comment/create_utf8.jsp": {
                String name = passport.commentName(request);
                Map<String, Object> created = catalog.addComment(request.param("id"), name, request.param("content"));
                return created == null ? json(400, map("error", "评论内容为空")) : json(created);
            }
            // HttpDNS, asked for by IP
            case "/dns":
                return json(dns(request.param("domain")));
            default:
        }
        String path = request.path;
        if (path.startsWith("/img/")) {
            return new Response(200, "image/png", media.png(path));
        }
        if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            Catalog.App app = catalog.byApkName(path.substring("/apk/".length(), path.length() - 4));
            if (app != null) {
                return Response.file(request, media.apk(app), "application/vnd.android.package-archive");
            }
        }
        if (path.startsWith("/head/")) {
            byte[] head = passport.head(path.substring("/head/".length()));
            if (head != null) {
                return new Response(200, "image/jpeg", head);
            }
        }
        if (path.startsWith("/v3/cmt/new_topics/")) {
            return json(catalog.comments(path.substring("/v3/cmt/new_topics/".length()), request.intParam("pageNo", 1)));
        }
        Response older = oldCatalog.route(request);
        if (older != null) {
            return older;
        }
        System.err.println("[store server] 404 " + request.method + " " + request.host + path
                + (request.rawQuery == null ? "" : "?" + request.rawQuery));
        return json(404, map("code", 404, "message", "not found"));
    }

    /** HttpDNS answer in the shape HttpCDNManager reads: every asked domain resolves to this machine. */
    private static Map<String, Object> dns(String domains) {
        java.util.List<Object> answers = new java.util.ArrayList<>();
        if (domains != null) {
            for (String domain : domains.split("[;,]")) {
                if (!domain.trim().isEmpty()) {
                    answers.add(map("domain", domain.trim(), "user_ip", ADDRESS, "user_ip_area", "local",
                            "httpdns", java.util.Collections.singletonList(map("ip", ADDRESS, "area", "local", "isp", "local"))));
                }
            }
        }
        return map("code", 0, "message", answers);
    }

    /** A page from data/, with Last-Modified from the file, so an edited document reads as changed. */
    private Response document(Request request, String name) throws IOException {
        File file = new File(new File(home, "data"), name);
        Response response = new Response(200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        response.headers.put("Last-Modified", format.format(new Date(file.lastModified() / 1000 * 1000)));
        return response;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Response json(Object body) {
        return json(200, body);
    }

    static Response json(int status, Object body) {
        return new Response(status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    /** One request: path, parameters from the query and the form or multipart body, cookies, files. */
    static class Request {
        String method;
        String host;
        String path;
        String rawQuery;
        Headers headers;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.headers = exchange.getRequestHeaders();
            request.host = request.headers.getFirst("Host");
            String path = exchange.getRequestURI().getRawPath();
            request.rawQuery = exchange.getRequestURI().getRawQuery();
            // session.jsp is asked for as "session.jsp&common_session_id=..." (no '?')
            int ampersand = path.indexOf('&');
            if (ampersand >= 0) {
                String tail = path.substring(ampersand + 1);
                request.rawQuery = request.rawQuery == null ? tail : tail + "&" + request.rawQuery;
                path = path.substring(0, ampersand);
            }
            request.path = URLDecoder.decode(path, "UTF-8");
            request.parseForm(request.rawQuery, StandardCharsets.UTF_8);
            String cookie = request.headers.getFirst("Cookie");
            if (cookie != null) {
                for (String pair : cookie.split(";")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) {
                        request.cookies.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
                    }
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = request.headers.getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                request.parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", ""));
            } else if (body.length > 0) {
                request.parseForm(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            return request;
        }

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name, int fallback) {
            return Json.integer(params.get(name), fallback);
        }

        /** A query parameter decoded with another charset than UTF-8. */
        String rawParam(String name, Charset charset) throws IOException {
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.startsWith(name + "=")) {
                        return URLDecoder.decode(pair.substring(name.length() + 1), charset.name());
                    }
                }
            }
            return null;
        }

        private void parseForm(String form, Charset charset) throws IOException {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), charset.name()),
                            URLDecoder.decode(pair.substring(equals + 1), charset.name()));
                }
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String partHeaders = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(partHeaders);
                if (!name.find()) {
                    continue;
                }
                if (partHeaders.contains("filename=")) {
                    files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** One answer: status, body, extra headers. */
    static class Response {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        File file;
        long from;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** A file, from the offset of a "Range: bytes=N-" header if there is one (downloads resume). */
        static Response file(Request request, File file, String type) {
            String range = request.headers.getFirst("Range");
            long from = 0;
            if (range != null && range.startsWith("bytes=")) {
                from = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
            }
            Response response = new Response(from > 0 ? 206 : 200, type, null);
            response.file = file;
            response.from = Math.min(from, file.length());
            response.headers.put("Accept-Ranges", "bytes");
            if (from > 0) {
                response.headers.put("Content-Range", "bytes " + response.from + "-" + (file.length() - 1) + "/" + file.length());
            }
            return response;
        }

        /** The map under Headers, whose names are written as put (needs --add-opens jdk.httpserver/com.sun.net.httpserver). */
        @SuppressWarnings("unchecked")
        private static Map<String, java.util.List<String>> rawHeaders(Headers headers) throws IOException {
            try {
                java.lang.reflect.Field map = Headers.class.getDeclaredField("map");
                map.setAccessible(true);
                return (Map<String, java.util.List<String>>) map.get(headers);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }

        Response cookie(String cookie) {
            headers.put("Set-Cookie", cookie);
            return this;
        }

        void send(HttpExchange exchange) throws IOException {
            Headers out = exchange.getResponseHeaders();
            out.set("Content-Type", type);
            headers.forEach(out::set);
            byte[] content = body;
            if (file != null) {
                byte[] all = Files.readAllBytes(file.toPath());
                content = java.util.Arrays.copyOfRange(all, (int) from, all.length);
            }
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            long length = content.length == 0 ? -1 : content.length;
            if (file != null && "HTTP/1.0".equals(exchange.getProtocol())) {
                // The older app's download library reads the head off a raw HTTP/1.0 socket and looks
                // up "Content-Type" and "Content-Length" by exact case, which Headers folds ("Content-type"):
                // both go in as written, and the length is left out of the JDK's hands (0: close at the end).
                out.remove("Content-Type");
                rawHeaders(out).put("Content-Type", java.util.List.of(type));
                rawHeaders(out).put("Content-Length", java.util.List.of(String.valueOf(content.length)));
                length = 0;
            }
            exchange.sendResponseHeaders(status, length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(content);
            }
        }
    }
}
