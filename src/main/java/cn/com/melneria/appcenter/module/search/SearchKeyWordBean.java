package cn.com.melneria.appcenter.module.search;

import java.util.List;

/**
 * Suggested search words (SUGGEST_WORD_URL).
 */
public class SearchKeyWordBean {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
