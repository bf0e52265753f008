package cn.com.melneria.appcenter.common.utils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;
import stubs.server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @BeforeClass
    public static void server() {
        StoreServer.ensureRunning();
    }

    @Test
    public void homeFeedComesFromTheCatalogThroughTheAppsHttpManager() throws Exception {
        String json = HttpUtils.call(Interface.RECOMMET_HOME_URL, HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null);
        RecommendHomeBean bean = new Gson().fromJson(new JSONObject(json).optString("data"), RecommendHomeBean.class);
        assertFalse(bean.getRecommend().isEmpty());
        for (RecommendHomeBean.RecommendBean app : bean.getRecommend()) {
            assertFalse(app.getAppName().isEmpty());
            assertTrue(app.getId() > 0);
        }
    }
}
