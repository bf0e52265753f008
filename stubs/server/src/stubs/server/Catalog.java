package stubs.server;

import static stubs.server.StoreServer.map;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The catalog of data/ and the lists computed from it: feeds, categories, ranks, labels, topics,
 * search, suggestions, app details, update checks, bundled installs, and the comments posted.
 */
public class Catalog {
    static final int CHANNEL_ALL = 1481;
    static final String IMAGES = "https://www.appstore.example/img/";
    static final String APKS = "https://dl.appstore.example/apk/";
    private static final int COMMENT_PAGE_SIZE = 10;

    static class App {
        int id;
        String name;
        String packageName;
        int versionCode;
        String version;
        String pubDate;
        String language;
        String size;
        String logo;
        List<Object> screenshots;
        String description;
        int category;
        List<Object> labels;
        long downloads;
        double score;
    }

    final List<App> apps = new ArrayList<>();
    final Map<Integer, App> appsById = new HashMap<>();
    final Map<Integer, Map<String, Object>> categories = new java.util.LinkedHashMap<>();
    final Map<Integer, String> channelTypes = new HashMap<>();
    private final Map<String, Object> rankOrders;
    final Map<String, Object> picks;
    final List<Object> topics;
    private final Map<String, Object> hotWords;
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>();

    Catalog(File data) throws IOException {
        for (Object each : Json.array(read(data, "apps.json"))) {
            Map<String, Object> json = Json.object(each);
            App app = new App();
            app.id = Json.integer(json.get("id"), 0);
            app.name = (String) json.get("name");
            app.packageName = (String) json.get("package");
            app.versionCode = Json.integer(json.get("versionCode"), 1);
            app.version = (String) json.get("version");
            app.pubDate = (String) json.get("pubDate");
            app.language = (String) json.get("language");
            app.size = (String) json.get("size");
            app.logo = (String) json.get("logo");
            app.screenshots = Json.array(json.get("screenshots"));
            app.description = (String) json.get("description");
            app.category = Json.integer(json.get("category"), 0);
            app.labels = Json.array(json.get("labels"));
            app.downloads = ((Number) json.get("downloads")).longValue();
            app.score = ((Number) json.get("score")).doubleValue();
            apps.add(app);
            appsById.put(app.id, app);
        }
        for (Object each : Json.array(read(data, "categories.json"))) {
            Map<String, Object> category = Json.object(each);
            categories.put(Json.integer(category.get("channelId"), 0), category);
        }
        Map<String, Object> channels = Json.object(read(data, "channels.json"));
        for (Object each : Json.array(channels.get("channels"))) {
            Map<String, Object> channel = Json.object(each);
            channelTypes.put(Json.integer(channel.get("channelId"), 0), (String) channel.get("type"));
        }
        rankOrders = Json.object(channels.get("ranks"));
        picks = Json.object(read(data, "picks.json"));
        topics = Json.array(read(data, "topics.json"));
        hotWords = Json.object(read(data, "hotwords.json"));
    }

    private static Object read(File data, String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---- lists

    String typeOf(App app) {
        return (String) categories.get(app.category).get("type");
    }

    /** Apps of a feed type ("index" or null: all, "app", "game"), most downloaded first. */
    List<App> appsOf(String type) {
        return apps.stream()
                .filter(app -> type == null || "index".equals(type) || "all".equals(type) || type.equals(typeOf(app)))
                .sorted(Comparator.comparingLong((App app) -> app.downloads).reversed())
                .collect(Collectors.toList());
    }

    /** A top channel (1481 all, 1402 software, 1403 games) or a category id. */
    List<App> channelApps(int channelId) {
        if (channelTypes.containsKey(channelId)) {
            return appsOf(channelTypes.get(channelId));
        }
        return appsOf(null).stream().filter(app -> app.category == channelId).collect(Collectors.toList());
    }

    List<App> picked(Object ids) {
        List<App> list = new ArrayList<>();
        for (Object id : Json.array(ids)) {
            App app = appsById.get(Json.integer(id, 0));
            if (app != null) {
                list.add(app);
            }
        }
        return list;
    }

    List<App> picked(String kind, String type) {
        return picked(Json.object(picks.get(kind)).get(type == null ? "index" : type));
    }

    static <T> List<T> page(List<T> list, int pageNo, int pageSize) {
        int from = (pageNo - 1) * pageSize;
        if (pageNo < 1 || pageSize < 1 || from >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    static int pageCount(int count, int pageSize) {
        return pageSize < 1 ? 0 : (count + pageSize - 1) / pageSize;
    }

    // ---- items

    /** An app as every list of the current app reads it (StatusBean and its subclasses). */
    Map<String, Object> item(App app) {
        Map<String, Object> category = categories.get(app.category);
        return map("id", app.id, "masterId", app.id, "appName", app.name, "logo", app.logo, "size", app.size,
                "packageName", app.packageName, "versionCode", app.versionCode,
                "version", app.version, "downLoadUrl", APKS + app.packageName + "_" + app.versionCode + ".apk",
                "totalDown", app.downloads, "score", app.score,
                "channel", map("channelId", app.category, "name", category.get("channelName")));
    }

    /** The row shape of search and channel lists (title, image, intro, downLoad). */
    private Map<String, Object> row(App app) {
        Map<String, Object> row = item(app);
        row.put("title", app.name);
        row.put("image", app.logo);
        row.put("intro", app.description);
        row.put("downLoad", app.downloads);
        return row;
    }

    private List<Object> items(List<App> list) {
        return list.stream().map(this::item).collect(Collectors.toList());
    }

    // ---- feeds

    List<Object> focus(String type) {
        List<Object> focus = new ArrayList<>();
        for (App app : picked("focus", type)) {
            focus.add(map("id", String.valueOf(app.id), "image", IMAGES + "banner/" + app.id + ".png", "title", app.name));
        }
        return focus;
    }

    private List<Map<String, Object>> topicsOf(String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object each : topics) {
            Map<String, Object> topic = Json.object(each);
            if (topic.get("type").equals(type == null ? "index" : type)) {
                list.add(topic);
            }
        }
        return list;
    }

    static String topicImage(String type, int index) {
        return IMAGES + "topic/" + type + "-" + index + ".png";
    }

    private List<Object> topicBanners(String type) {
        List<Object> banners = new ArrayList<>();
        List<Map<String, Object>> list = topicsOf(type);
        for (int i = 0; i < list.size(); i++) {
            banners.add(map("image", topicImage(type, i), "title", list.get(i).get("title")));
        }
        return banners;
    }

    /** RECOMMET_HOME_URL: page 1 of the home feed with its fixed blocks, under "data". */
    Map<String, Object> homeFeed() {
        List<App> list = appsOf("index");
        List<App> featured = picked(picks.get("featured"));
        return map("data", map("focus", focus("index"),
                "editor_recommend", items(picked("editor", "index")),
                "featured_recommend", items(featured.subList(0, Math.min(4, featured.size()))),
                "recommend", items(page(list, 1, 12)),
                "topic_recommend", topicBanners("index"),
                "pageNo", 1, "pageSize", 12, "totalPage", pageCount(list.size(), 12)));
    }

    /** APP_HOME / GAME_HOME: page 1 of the software or game feed, paging fields at the top. */
    Map<String, Object> choice(String type) {
        List<App> list = appsOf(type);
        return map("pageNo", 1, "pageSize", 12, "totalPage", pageCount(list.size(), 12),
                "data", map("focus", focus(type),
                        "label_recommend", recommendedLabels(type),
                        "editor_recommend", items(picked("editor", type)),
                        "recommend", items(page(list, 1, 12)),
                        "topic_recommend", topicBanners(type)));
    }

    /** The five labels of this type with the most apps. */
    private List<Object> recommendedLabels(String type) {
        List<Map<String, Object>> labels = new ArrayList<>();
        for (Map<String, Object> category : categories.values()) {
            if (type.equals(category.get("type"))) {
                for (Object label : Json.array(category.get("label"))) {
                    labels.add(Json.object(label));
                }
            }
        }
        labels.sort(Comparator.comparingInt((Map<String, Object> label) -> labelApps(Json.integer(label.get("labelId"), 0)).size()).reversed());
        List<Object> recommended = new ArrayList<>();
        for (Map<String, Object> label : labels.subList(0, Math.min(5, labels.size()))) {
            recommended.add(map("labelId", label.get("labelId"), "labelName", label.get("labelName"),
                    "icon", IMAGES + "label/" + label.get("labelId") + ".png"));
        }
        return recommended;
    }

    private List<App> labelApps(int labelId) {
        return appsOf(null).stream()
                .filter(app -> app.labels.stream().anyMatch(label -> Json.integer(label, 0) == labelId))
                .collect(Collectors.toList());
    }

    private static Map<String, Object> paged(List<Object> rows, int pageNo, int pageSize, int count) {
        return map("pageNo", pageNo, "pageSize", pageSize, "totalPage", pageCount(count, pageSize), "rsList", rows);
    }

    /** RECOMMET_HOME_SUB_URL: page N of the index, app or game feed. */
    Map<String, Object> feedPage(String type, int pageNo, int pageSize) {
        List<App> list = appsOf(type);
        return map("data", paged(items(page(list, pageNo, pageSize)), pageNo, pageSize, list.size()));
    }

    /** RECOMMET_FEATURED: the featured picks, paged. */
    Map<String, Object> featured(int pageNo, int pageSize) {
        List<App> list = picked(picks.get("featured"));
        return map("data", paged(items(page(list, pageNo, pageSize)), pageNo, pageSize, list.size()));
    }

    /** Code 200 with a page, or 400 once the page is past the last one. */
    private static Map<String, Object> coded(Map<String, Object> data) {
        int totalPage = (Integer) data.get("totalPage");
        return map("code", (Integer) data.get("pageNo") > totalPage ? 400 : 200, "data", data);
    }

    /** NEW_TOP / HOT_TOP: a channel's apps, newest (highest id) or most downloaded first. */
    Map<String, Object> rank(String rank, int channelId, int pageNo, int pageSize) {
        List<App> list = new ArrayList<>(channelApps(channelId));
        if ("id".equals(rankOrders.get(rank))) {
            list.sort(Comparator.comparingInt((App app) -> app.id).reversed());
        }
        return coded(paged(items(page(list, pageNo, pageSize)), pageNo, pageSize, list.size()));
    }

    /** LABEL_APP: the apps carrying a label. */
    Map<String, Object> label(int labelId, int pageNo, int pageSize) {
        List<App> list = labelApps(labelId);
        return coded(paged(items(page(list, pageNo, pageSize)), pageNo, pageSize, list.size()));
    }

    /** APPLY_GAME_CATEGORYS_LIST_URL: a channel's apps as rows with pageCount. */
    Map<String, Object> channelList(int channelId, int pageNo, int pageSize) {
        List<App> list = channelApps(channelId);
        return map("pageNo", pageNo, "pageCount", pageCount(list.size(), pageSize),
                "data", page(list, pageNo, pageSize).stream().map(this::row).collect(Collectors.toList()));
    }

    /** RECOMMET_SPECIAL_TOPIC: topic number index of a feed, its apps paged. */
    Map<String, Object> topic(int index, String type, int pageNo, int pageSize) {
        List<Map<String, Object>> list = topicsOf(type);
        if (index < 0 || index >= list.size()) {
            return map("code", 404, "message", "没有这个专题");
        }
        Map<String, Object> topic = list.get(index);
        List<App> topicApps = picked(topic.get("apps"));
        return map("code", pageNo > pageCount(topicApps.size(), pageSize) ? 400 : 200,
                "data", map("title", topic.get("title"), "image", topicImage(type == null ? "index" : type, index),
                        "description", topic.get("description"), "pageNo", pageNo,
                        "totalPage", pageCount(topicApps.size(), pageSize),
                        "recommend", items(page(topicApps, pageNo, pageSize))));
    }

    /** CATEGORY_APP: the categories of a type with their labels. */
    Map<String, Object> categories(String type) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> entry : categories.entrySet()) {
            Map<String, Object> category = entry.getValue();
            if (type == null || type.equals(category.get("type"))) {
                list.add(map("channelId", entry.getKey(), "channelName", category.get("channelName"),
                        "icon", IMAGES + "category/" + entry.getKey() + ".png", "label", category.get("label")));
            }
        }
        return map("data", list);
    }

    // ---- search

    /** Apps whose name, package, description, category or labels hold the keyword; name matches first. */
    List<App> matches(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return Collections.emptyList();
        }
        String word = keyword.trim().toLowerCase(Locale.ROOT);
        List<App> byName = new ArrayList<>();
        List<App> byText = new ArrayList<>();
        for (App app : appsOf(null)) {
            Map<String, Object> category = categories.get(app.category);
            StringBuilder text = new StringBuilder(app.packageName).append(' ').append(app.description)
                    .append(' ').append(category.get("channelName"));
            for (Object label : Json.array(category.get("label"))) {
                if (app.labels.contains(Json.object(label).get("labelId"))) {
                    text.append(' ').append(Json.object(label).get("labelName"));
                }
            }
            if (app.name.toLowerCase(Locale.ROOT).contains(word)) {
                byName.add(app);
            } else if (text.toString().toLowerCase(Locale.ROOT).contains(word)) {
                byText.add(app);
            }
        }
        byName.addAll(byText);
        return byName;
    }

    /** SEARCH_URL: a page of matches in channel 1481 (all), 1402 (software) or 1403 (games). */
    Map<String, Object> search(int channelId, String keyword, int pageNo, int pageSize) {
        String type = channelTypes.get(channelId);
        List<App> list = matches(keyword).stream()
                .filter(app -> type == null || "all".equals(type) || type.equals(typeOf(app)))
                .collect(Collectors.toList());
        return map("pageNo", pageNo, "pageCount", pageCount(list.size(), pageSize), "total", list.size(),
                "data", page(list, pageNo, pageSize).stream().map(this::row).collect(Collectors.toList()));
    }

    /** SUGGEST_WORD_URL: names of matching apps, then hot words holding the keyword. */
    Map<String, Object> suggest(String keyword, int size) {
        Set<String> words = new LinkedHashSet<>();
        for (App app : matches(keyword)) {
            words.add(app.name);
        }
        if (keyword != null && !keyword.trim().isEmpty()) {
            for (Object word : hotWordList("application")) {
                addIfHolds(words, Json.object(word).get("keys"), keyword.trim());
            }
            for (Object word : hotWordList("games")) {
                addIfHolds(words, Json.object(word).get("keys"), keyword.trim());
            }
        }
        return map("data", words.stream().limit(Math.max(0, size)).collect(Collectors.toList()));
    }

    private static void addIfHolds(Set<String> words, Object word, String keyword) {
        if (word != null && word.toString().contains(keyword)) {
            words.add(word.toString());
        }
    }

    /** Hot words; an entry naming an app (type 2) opens its detail page and shows its name. */
    private List<Object> hotWordList(String kind) {
        List<Object> list = new ArrayList<>();
        for (Object each : Json.array(hotWords.get(kind))) {
            Map<String, Object> word = Json.object(each);
            if ("1".equals(word.get("type"))) {
                list.add(map("keys", word.get("keys"), "type", "1", "id", ""));
            } else {
                App app = appsById.get(Json.integer(word.get("id"), 0));
                if (app != null) {
                    list.add(map("keys", app.name, "type", "2", "id", String.valueOf(app.id)));
                }
            }
        }
        return list;
    }

    Map<String, Object> hotWords() {
        return map("application", hotWordList("application"), "games", hotWordList("games"));
    }

    // ---- one app

    /** Four apps: the preferred ones first, then the most downloaded of the same type, never the app itself. */
    List<App> four(App self, List<App> preferred) {
        Set<App> chosen = new LinkedHashSet<>();
        List<App> pool = new ArrayList<>(preferred);
        pool.addAll(appsOf(typeOf(self)));
        pool.addAll(appsOf(null));
        for (App app : pool) {
            if (chosen.size() == 4) {
                break;
            }
            if (app != self) {
                chosen.add(app);
            }
        }
        return new ArrayList<>(chosen);
    }

    /** APP_DETAIL_URL: one app with screenshots, HTML description and four apps in each block. */
    Map<String, Object> detail(int masterId) {
        App app = appsById.get(masterId);
        if (app == null) {
            return null;
        }
        Map<String, Object> detail = item(app);
        String html = "<p>" + app.description + "</p>";
        if (!app.screenshots.isEmpty()) {
            html += "<p><img src=\"" + app.screenshots.get(0) + "\"/></p>";
        }
        detail.put("discription", html);
        detail.put("images", app.screenshots);
        detail.put("closed", 0);
        detail.put("topicId", String.valueOf(app.id));
        List<App> sameCategory = appsOf(null).stream().filter(other -> other.category == app.category).collect(Collectors.toList());
        List<App> sameLabel = appsOf(null).stream().filter(other -> other.labels.stream().anyMatch(app.labels::contains)).collect(Collectors.toList());
        detail.put("editor_recommend", items(four(app, picked("editor", typeOf(app)))));
        detail.put("featured_recommend", items(four(app, picked(picks.get("featured")))));
        // viewed together: apps sharing a label; the hot block is named after its first app's
        // channel (and links to it), so it starts with the hottest apps of the app's own category
        detail.put("hot_look", items(four(app, sameLabel)));
        detail.put("hot_install", items(four(app, sameCategory)));
        return map("data", detail);
    }

    App byApkName(String name) {
        for (App app : apps) {
            if (name.equals(app.packageName + "_" + app.versionCode)) {
                return app;
            }
        }
        return null;
    }

    // ---- installed apps

    /** CHECK_UPDATE_URL: catalog apps newer than the posted {package, versionCode} entries. */
    Map<String, Object> updates(String posted) {
        List<Object> updates = new ArrayList<>();
        if (posted != null && !posted.isEmpty()) {
            Object parsed = Json.parse(posted);
            List<Object> entries = parsed instanceof Map ? Json.array(Json.object(parsed).get("apps")) : Json.array(parsed);
            for (Object each : entries) {
                Map<String, Object> entry = Json.object(each);
                int installed = Json.integer(entry.get("versionCode"), Integer.MAX_VALUE);
                for (App app : apps) {
                    if (app.packageName.equals(entry.get("package")) && app.versionCode > installed) {
                        Map<String, Object> update = item(app);
                        update.put("updateInfo", "<p>" + app.name + " " + app.version + "</p><p>" + app.description + "</p>");
                        updates.add(update);
                    }
                }
            }
        }
        return map("data", updates);
    }

    /**
     * BINDING_INSTALL_LIST: up to nine apps not yet installed, for a phone that holds the posted
     * packages: the bundled picks (locked, listed in bind_install_id), then apps of the categories
     * already installed, then the most downloaded.
     */
    Map<String, Object> binding(String packages) {
        Set<String> installed = new HashSet<>();
        if (packages != null) {
            Collections.addAll(installed, packages.split("[;,]"));
        }
        Set<Integer> installedCategories = apps.stream().filter(app -> installed.contains(app.packageName))
                .map(app -> app.category).collect(Collectors.toSet());
        List<App> bundled = picked(picks.get("binding"));
        List<App> pool = new ArrayList<>(bundled);
        pool.addAll(appsOf(null).stream().filter(app -> installedCategories.contains(app.category)).collect(Collectors.toList()));
        pool.addAll(appsOf(null));
        Set<App> chosen = new LinkedHashSet<>();
        for (App app : pool) {
            if (chosen.size() < 9 && !installed.contains(app.packageName)) {
                chosen.add(app);
            }
        }
        List<Object> locked = new ArrayList<>();
        for (App app : bundled) {
            if (chosen.contains(app)) {
                locked.add(app.id);
            }
        }
        return map("data", map("data", items(new ArrayList<>(chosen)), "bind_install_id", locked));
    }

    /** DOWNLOAD_LIST_ONSTART: the app promoted on a first install. */
    Map<String, Object> promoted() {
        return map("data", map("id", String.valueOf(Json.integer(picks.get("promote"), 0))));
    }

    // ---- comments

    /** Stores a comment on a topic (an app's topicId); null when there is no text. */
    synchronized Map<String, Object> addComment(String topicId, String name, String content) {
        if (topicId == null || content == null || content.trim().isEmpty()) {
            return null;
        }
        List<Map<String, Object>> list = comments.computeIfAbsent(topicId, key -> new ArrayList<>());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        Map<String, Object> comment = map("name", name, "content", content.trim(), "time", time);
        list.add(0, comment);
        return map("error", "", "id", topicId + "-" + list.size());
    }

    /** COMMENT_LIST_URL + topicId: newest first, ten a page, each entry keyed as its "current" names. */
    synchronized Map<String, Object> comments(String topicId, int pageNo) {
        List<Map<String, Object>> list = comments.getOrDefault(topicId, Collections.emptyList());
        List<Object> page = new ArrayList<>();
        int number = (pageNo - 1) * COMMENT_PAGE_SIZE;
        for (Map<String, Object> comment : page(list, pageNo, COMMENT_PAGE_SIZE)) {
            String key = "c" + (++number);
            page.add(map("current", key, key, comment));
        }
        return map("error", "", "pageNo", pageNo, "pageCount", pageCount(list.size(), COMMENT_PAGE_SIZE),
                "total", list.size(), "comments", page);
    }
}
