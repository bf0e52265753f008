/*
 * Fetches the recommend home payload and its later pages with network-first HTTP GET requests. The
 * home response becomes a RecommendHomeBean and each later page a RecommendSubBean.
 */
package cn.com.melneria.appcenter.module.recommend;

import android.text.TextUtils;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RecommendModel extends BaseModel implements RecommendContract.Model {
    @Override
    public RecommendHomeBean getSoftwareChoiceBean(int page) {
        // page is not used. The home payload sits under the "data" key, and an empty body or
        // any parse failure yields null.
        String json = HttpUtils.call(Interface.RECOMMET_HOME_URL, HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return new Gson().fromJson(jsonObject.optString("data"), RecommendHomeBean.class);
            } catch (Exception e) {

            }
        }
        return null;
    }

    @Override
    public RecommendSubBean getLeftoverPage(int pageNo) {
        // The page number goes straight onto the sub-page URL, followed by the fixed type=index
        // parameter, so page 2 ends in "2&type=index". The overload that takes a class maps the
        // response to RecommendSubBean.
        return HttpUtils.
                call(Interface.RECOMMET_HOME_SUB_URL + pageNo + "&type=index", HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null, RecommendSubBean.class);
    }
}
