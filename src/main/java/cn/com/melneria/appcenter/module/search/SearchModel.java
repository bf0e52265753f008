/*
 * Fetches search data through HttpUtils.call, which maps each response to a bean class. Result
 * pages come from the network each time with 10 items per page. Hot words use network first and
 * are cut to at most 10 per list by random removal. Up to 20 suggestions are requested for a
 * GBK-encoded key. Each method returns what HttpUtils.call gives, and suggestions return null if
 * GBK encoding is unsupported.
 */
package cn.com.melneria.appcenter.module.search;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

public class SearchModel extends BaseModel implements SearchContract.Model {



    @Override
    public SearchResultBean getSearchBean(int channelId, String keyWord, int pageNo) {


        // keyWord is put into the query as given, with no encoding here, so callers must pass it
        // already URL-encoded.
        return HttpUtils.call(Interface.SEARCH_URL +
                "?channelId=" + channelId +
                "&keyWord=" + keyWord +
                "&pageNo=" + pageNo +
                "&pageSize=" + "10",
                HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.GET, null, null, null, SearchResultBean.class);
    }

    @Override
    public SearchHotWordBean getHotWordBean() {
        SearchHotWordBean bean = HttpUtils.call(Interface.HOT_WORDS_URL,
                HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null, SearchHotWordBean.class);

        if (bean != null) {
            Random random = new Random();
            // keep at most 10 randomly chosen words per list
            if (bean.getApplication() != null && bean.getApplication().size() > 10) {
                int size = bean.getApplication().size();
                // Each pass removes one random entry from the shrinking list, while size is read
                // once, so the pass count is fixed: 13 words give 3 passes and leave 10.
                for (int i = 10; i < size; i++) {
                    int index = random.nextInt(bean.getApplication().size());
                    bean.getApplication().remove(index);
                }
            }

            if (bean.getGames() != null && bean.getGames().size() > 10) {
                int size = bean.getGames().size();
                for (int i = 10; i < size; i++) {
                    int index = random.nextInt(bean.getGames().size());
                    bean.getGames().remove(index);
                }
            }
        }

        return bean;


    }

    @Override
    public SearchKeyWordBean getKeyWordBean(String key) {
        try {
            // The key is encoded as GBK, unlike the UTF-8 keyword the activity builds for
            // searches.
            return HttpUtils.call(Interface.SUGGEST_WORD_URL + URLEncoder.encode(key, "gbk") +
                            "&size=" + "20",
                    HttpUtils.RequestType.FORCE_NETWORK, HttpUtils.RequestMode.GET, null, null, null, SearchKeyWordBean.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
