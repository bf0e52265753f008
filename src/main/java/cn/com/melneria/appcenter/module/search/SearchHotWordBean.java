package cn.com.melneria.appcenter.module.search;

import java.util.List;

/**
 * Hot words (HOT_WORDS_URL) for apps and games.
 */
public class SearchHotWordBean {
    private List<ApplicationEntity> application;
    private List<ApplicationEntity> games;

    public List<ApplicationEntity> getApplication() {
        return application;
    }

    public List<ApplicationEntity> getGames() {
        return games;
    }

    /**
     * type "1" is a keyword to search for; any other type opens the app whose masterId is id.
     */
    public static class ApplicationEntity {
        private String keys;
        private String type;
        private String id;

        public String getKeys() {
            return keys;
        }

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }
    }
}
