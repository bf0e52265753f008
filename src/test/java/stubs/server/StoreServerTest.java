package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The paging rule the apps rest on: a list goes on page by page until its last page, and past it
 * comes an empty page. Asked over HTTPS by host name, through the hosts file and trust store that
 * surefire's argLine gives the JVM.
 */
public class StoreServerTest {

    @BeforeClass
    public static void startServer() {
        StoreServer.ensureRunning();
    }

    private static Map<String, Object> get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return Json.object(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    @Test
    public void homeFeedPagesEndOnTheLastPage() throws IOException {
        Map<String, Object> home = Json.object(get("https://mrobot.appstore.example/s/onlineinfo/dl/app/index.xsp").get("data"));
        int totalPage = Json.integer(home.get("totalPage"), 0);
        assertTrue(totalPage >= 3);
        assertEquals(12, Json.array(home.get("recommend")).size());
        Set<Object> ids = new HashSet<>();
        for (int pageNo = 2; pageNo <= totalPage + 1; pageNo++) {
            Map<String, Object> page = Json.object(get("https://dl.appstore.example/api/v1.3/cms/recommand/apps/rule3.do?pageSize=12&pageNo="
                    + pageNo + "&type=index").get("data"));
            assertEquals(pageNo, Json.integer(page.get("pageNo"), 0));
            assertEquals(totalPage, Json.integer(page.get("totalPage"), 0));
            for (Object item : Json.array(page.get("rsList"))) {
                assertTrue(ids.add(Json.object(item).get("id")));
            }
            assertEquals(pageNo > totalPage, Json.array(page.get("rsList")).isEmpty());
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /**
     * The older app's download links: a list's link redirects to the APK while its token holds, a
     * stale one answers 403 until a token from the protection URL is put in, and the APK's head, read
     * off a raw HTTP/1.0 socket as its download library does, names Content-Type and Content-Length
     * in that case.
     */
    @Test
    public void olderAppDownloadLinksNeedAFreshToken() throws IOException {
        Map<String, Object> row = Json.object(Json.array(get("https://dl.appstore.example/old/intf/app1/getMasterList.jsp?channelId=1403&pageNo=1&pageSize=1").get("data")).get(0));
        String link = (String) row.get("downLoadUrl");
        String apk = "/apk/" + row.get("package") + "_" + row.get("versionCode") + ".apk";
        assertEquals("https://dl.appstore.example" + apk, open(link).getHeaderField("Location"));
        String stale = link.replaceFirst("/down/[^/]+/[^/]+/", "/down/0/0/");
        assertEquals(403, open(stale).getResponseCode());
        Map<String, Object> token = get("https://dlc2-app.appstore.example/dlc2app/token.html");
        assertEquals(302, open(stale.replace("/down/0/0/", "/down/" + token.get("token") + "/" + token.get("effectTime") + "/")).getResponseCode());
        try (Socket socket = SSLSocketFactory.getDefault().createSocket("dl.appstore.example", 443)) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + apk + " HTTP/1.0\r\nHOST:dl.appstore.example\r\nRange:bytes=0-\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            String head = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).split("\r\n\r\n")[0];
            assertTrue(head, head.contains("\r\nContent-Type: application/vnd.android.package-archive") && head.contains("\r\nContent-Length: "));
        }
    }

    @Test
    public void searchByKeywordPages() throws IOException {
        String search = "https://dl.appstore.example/intf/app1/search.jsp?channelId=1481&keyWord="
                + URLEncoder.encode("游戏", "UTF-8") + "&pageSize=10&pageNo=";
        int pageCount = Json.integer(get(search + 1).get("pageCount"), 0);
        assertTrue(pageCount >= 3);
        Set<Object> titles = new HashSet<>();
        for (int pageNo = 1; pageNo <= pageCount; pageNo++) {
            for (Object row : Json.array(get(search + pageNo).get("data"))) {
                assertTrue(String.valueOf(Json.object(row).get("intro")).contains("游戏"));
                assertTrue(titles.add(Json.object(row).get("title")));
            }
        }
        assertTrue(titles.size() > (pageCount - 1) * 10);
        assertTrue(Json.array(get(search + (pageCount + 1)).get("data")).isEmpty());
    }
}
