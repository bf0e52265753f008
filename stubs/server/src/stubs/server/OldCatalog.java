package stubs.server;

import static stubs.server.StoreServer.json;
import static stubs.server.StoreServer.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import stubs.server.Catalog.App;

/**
 * The older app's (cn.com.fentara) endpoints, computed from the Catalog's data. Its lists carry rows
 * {id, title, package, image, downLoadUrl, score, size, downLoad, version, versionCode} and page by
 * pageNo/pageCount/pageSize. Where the current app uses the same path with another shape, the older
 * app's assets/app.config names that path under /old.
 * <p>
 * Its APK links are protected: .../down/&lt;token&gt;/&lt;effectTime&gt;/appdl_&lt;package&gt;_&lt;versionCode&gt;.apk
 * redirects (302) to the plain /apk/ file while the token holds, and answers 403 once it is stale;
 * dlc2app/token.html hands out a new token and effectTime for the download library to put in.
 */
class OldCatalog {
    /** The older app's link scheme (CommonApplication.schema). */
    private static final String SCHEME = "appcenter://";
    private static final String DOWN = "https://dl.appstore.example/down/";
    private static final long TOKEN_SECONDS = 2 * 3600;

    private final Catalog catalog;
    private final Passport passport;
    private final String secret = Long.toHexString(new java.security.SecureRandom().nextLong());
    private final Map<Integer, Integer> counters = new HashMap<>();

    OldCatalog(Catalog catalog, Passport passport) {
        this.catalog = catalog;
        this.passport = passport;
    }

    /** The answer to one of the older app's paths, or null when the path is not one of them. */
    StoreServer.Response route(StoreServer.Request request) {
        int pageNo = request.intParam("pageNo", 1);
        int channelId = request.intParam("channelId", Catalog.CHANNEL_ALL);
        switch (request.path) {
            case "/intf/app1/getRecommendHome.jsp":
                return json(home(pageNo, request.intParam("pageSize", 10)));
            case "/intf/app1/getPickedSpecial.jsp":
                if (request.param("specialId") != null) {
                    Map<String, Object> special = special(request.intParam("specialId", 0));
                    return special == null ? json(404, map("code", 404, "message", "没有这个专题")) : json(special);
                }
                return json(specials(pageNo, request.intParam("pageSize", 5)));
            case "/intf/app1/getNessInstallList.jsp":
                return json(necessary(request.param("limit")));
            case "/intf/app1/getNessPlayGameList.jsp":
                return json(paged(catalog.channelApps(channelId).stream().filter(app -> "game".equals(catalog.typeOf(app)))
                        .collect(Collectors.toList()), pageNo, request.intParam("pageSize", 10)));
            case "/download/android/000078124/000078385/":
                return json(categories("app"));
            case "/download/android/000078124/000078346/":
                return json(categories("game"));
            case "/intf/app1/getPickedList.jsp":
                return json(choice(channelId, pageNo, request.intParam("pageSize", 20)));
            case "/old/intf/app1/getMasterList.jsp":
                return json(paged(catalog.channelApps(channelId), pageNo, request.intParam("pageSize", 20)));
            case "/intf/app1/getFeatureList.jsp":
                return json(featureRanking(channelId));
            case "/old/intf/app1/search.jsp": {
                List<App> channel = catalog.channelApps(channelId);
                List<App> found = catalog.matches(request.param("keyWord")).stream().filter(channel::contains).collect(Collectors.toList());
                return json(paged(found, pageNo, request.intParam("pageSize", 10)));
            }
            case "/old/api/v1.3/search/android/relatedword.do": {
                List<Object> hots = new ArrayList<>();
                for (Object word : Json.array(catalog.suggest(request.param("keyword"), request.intParam("count", 20)).get("data"))) {
                    hots.add(map("keys", word));
                }
                return json(map("hots", hots));
            }
            case "/old/s/onlineinfo/dl/app/detail.xsp": {
                App app = catalog.appsById.get(request.intParam("masterId", 0));
                return app == null ? json(404, map("code", 404, "message", "没有这个应用")) : json(detail(app));
            }
            case "/old/api/v1.3/user/update/app.do": {
                List<Object> rows = new ArrayList<>();
                for (Object update : Json.array(catalog.updates(request.param("apps")).get("data"))) {
                    rows.add(row(catalog.appsById.get(Json.integer(Json.object(update).get("id"), 0))));
                }
                return json(map("data", rows));
            }
            case "/intf/app1/getScanCatalog.jsp":
                return json(map("cataloglist", catalog.picks.get("scanFolders")));
            case "/newcount/count.php":
                synchronized (counters) {
                    int channel = request.intParam("channel", 0);
                    return json(map("channel", channel, "count", counters.merge(channel, 1, Integer::sum)));
                }
            case "/dlc2app/token.html": {
                long effectTime = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
                return json(map("effectTime", String.valueOf(effectTime), "token", token(effectTime)));
            }
            case "/old/passport3/rest/login_new.jsp":
                return passport.login(request, false);
            case "/old/passport3/api/register4open.jsp":
                return passport.openQuickRegister(request);
            default:
        }
        return request.path.startsWith("/down/") ? download(request.path) : null;
    }

    private String token(long effectTime) {
        return Integer.toHexString((secret + ":" + effectTime).hashCode());
    }

    /** A list row, its download link carrying a fresh token. */
    private Map<String, Object> row(App app) {
        long effectTime = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        return map("id", String.valueOf(app.id), "title", app.name, "package", app.packageName, "image", app.logo,
                "downLoadUrl", DOWN + token(effectTime) + "/" + effectTime + "/appdl_" + app.packageName + "_" + app.versionCode + ".apk",
                "score", app.score, "size", app.size, "downLoad", app.downloads, "version", app.version, "versionCode", app.versionCode);
    }

    private List<Object> rows(List<App> apps) {
        return apps.stream().map(this::row).collect(Collectors.toList());
    }

    private Map<String, Object> paged(List<App> apps, int pageNo, int pageSize) {
        return map("pageNo", pageNo, "pageSize", pageSize, "pageCount", Catalog.pageCount(apps.size(), pageSize),
                "data", rows(Catalog.page(apps, pageNo, pageSize)));
    }

    /** RECOMMET_HOME_URL: the index focus, the custom tiles of picks.json ({position, topic}) and the apps, most downloaded first. */
    private Map<String, Object> home(int pageNo, int pageSize) {
        List<Object> custom = new ArrayList<>();
        for (Object each : Json.array(catalog.picks.get("custom"))) {
            Map<String, Object> tile = Json.object(each);
            Map<String, Object> special = special(Json.integer(tile.get("topic"), 0));
            custom.add(map("position", tile.get("position"), "name", special.get("title"), "icon", special.get("image"),
                    "protocol", SCHEME + "special-detial/" + special.get("id")));
        }
        return map("focus", catalog.focus("index"), "custom", custom, "recommend", paged(catalog.appsOf("index"), pageNo, pageSize));
    }

    /** A topic of topics.json by its number (1 = the first): id, title, image, dcrp and its apps. */
    private Map<String, Object> special(int id) {
        if (id < 1 || id > catalog.topics.size()) {
            return null;
        }
        Map<String, Object> topic = Json.object(catalog.topics.get(id - 1));
        int indexInType = 0;
        for (Object other : catalog.topics.subList(0, id - 1)) {
            indexInType += topic.get("type").equals(Json.object(other).get("type")) ? 1 : 0;
        }
        return map("id", String.valueOf(id), "title", topic.get("title"), "image", Catalog.topicImage((String) topic.get("type"), indexInType),
                "dcrp", topic.get("title") + "：" + topic.get("description"), "data", rows(catalog.picked(topic.get("apps"))));
    }

    /** RECOMMEND_TOPIC_URL: the topics, paged. */
    private Map<String, Object> specials(int pageNo, int pageSize) {
        List<Object> page = new ArrayList<>();
        for (int id = (pageNo - 1) * pageSize + 1; pageNo > 0 && id <= Math.min(pageNo * pageSize, catalog.topics.size()); id++) {
            page.add(special(id));
        }
        return map("pageNo", pageNo, "pageSize", pageSize, "pageCount", Catalog.pageCount(catalog.topics.size(), pageSize), "special", page);
    }

    /** RECOMMEND_NECESS_URL: the must-install picks by category, each cut to limit apps unless limit=no. */
    private Map<String, Object> necessary(String limit) {
        List<App> picks = catalog.picked(catalog.picks.get("necessary"));
        List<Object> categorys = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> category : catalog.categories.entrySet()) {
            List<App> apps = picks.stream().filter(app -> app.category == category.getKey())
                    .limit("no".equals(limit) ? Long.MAX_VALUE : Json.integer(limit, 4)).collect(Collectors.toList());
            if (!apps.isEmpty()) {
                categorys.add(map("id", String.valueOf(category.getKey()), "title", category.getValue().get("channelName"), "data", rows(apps)));
            }
        }
        return map("categorys", categorys);
    }

    /** APPLY_CATEGORYS_URL / GAME_CATEGORYS_URL: the categories of a type, their labels as the description. */
    private Map<String, Object> categories(String type) {
        List<Object> categorys = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> category : catalog.categories.entrySet()) {
            if (type.equals(category.getValue().get("type"))) {
                String labels = Json.array(category.getValue().get("label")).stream()
                        .map(label -> String.valueOf(Json.object(label).get("labelName"))).collect(Collectors.joining("、"));
                categorys.add(map("id", String.valueOf(category.getKey()), "title", category.getValue().get("channelName"), "dcrp", labels));
            }
        }
        return map("categorys", categorys);
    }

    /** APPLY_CHOICE_URL / GAME_CHOICE_URL: the channel's featured picks, then its other apps, with the channel's focus. */
    private Map<String, Object> choice(int channelId, int pageNo, int pageSize) {
        List<App> channel = catalog.channelApps(channelId);
        Set<App> apps = new LinkedHashSet<>(catalog.picked(catalog.picks.get("featured")));
        apps.retainAll(channel);
        apps.addAll(channel);
        Map<String, Object> choice = paged(new ArrayList<>(apps), pageNo, pageSize);
        choice.put("focus", catalog.focus(catalog.channelTypes.get(channelId)));
        return choice;
    }

    /** SPECIAL_RANKING_APP: a section a category of the channel, its apps most downloaded first. */
    private Map<String, Object> featureRanking(int channelId) {
        List<Object> categorys = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> category : catalog.categories.entrySet()) {
            List<App> apps = catalog.channelApps(channelId).stream().filter(app -> app.category == category.getKey()).collect(Collectors.toList());
            if (!apps.isEmpty()) {
                categorys.add(map("title", category.getValue().get("channelName"), "data", rows(apps)));
            }
        }
        return map("categorys", categorys);
    }

    /** APP_DETAIL_URL: the app's facts, screenshots, four recommended apps and up to four of the same author (package prefix). */
    private Map<String, Object> detail(App app) {
        Map<String, Object> detail = row(app);
        String author = app.packageName.substring(0, app.packageName.lastIndexOf('.') + 1);
        detail.putAll(map("type", catalog.categories.get(app.category).get("channelName"), "pubDate", app.pubDate,
                "language", app.language, "dcrp", app.description, "topicId", String.valueOf(app.id), "isAllowComment", true,
                "images", app.screenshots, "bigImages", app.screenshots,
                "recommend", rows(catalog.four(app, catalog.picked("editor", catalog.typeOf(app)))),
                "sameAuthor", rows(catalog.appsOf(null).stream()
                        .filter(other -> other != app && other.packageName.startsWith(author)).limit(4).collect(Collectors.toList()))));
        return detail;
    }

    /** A protected APK link: 302 to the plain file while its token holds, else 403. */
    private StoreServer.Response download(String path) {
        String[] parts = path.split("/");
        App app = parts.length == 5 && parts[4].startsWith("appdl_") && parts[4].endsWith(".apk")
                ? catalog.byApkName(parts[4].substring("appdl_".length(), parts[4].length() - 4)) : null;
        if (app == null) {
            return null;
        }
        long effectTime = Json.integer(parts[3], 0);
        if (!parts[2].equals(token(effectTime)) || effectTime < System.currentTimeMillis() / 1000) {
            return json(403, map("code", 403, "message", "下载链接已过期"));
        }
        StoreServer.Response response = new StoreServer.Response(302, "text/plain", new byte[0]);
        response.headers.put("Location", Catalog.APKS + app.packageName + "_" + app.versionCode + ".apk");
        return response;
    }
}
