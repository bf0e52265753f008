package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
