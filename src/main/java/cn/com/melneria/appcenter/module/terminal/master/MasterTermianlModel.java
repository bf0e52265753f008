/*
 * Fetches one app's details by masterId with a network-first GET, then maps the response's "data"
 * field to an AppInfoBean. An empty response or any parse error returns null instead of throwing.
 */
package cn.com.melneria.appcenter.module.terminal.master;

import android.text.TextUtils;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.HttpUtils;
import cn.com.melneria.appcenter.module.download.AppInfoBean;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MasterTermianlModel extends BaseModel implements MasterTerminalContract.Model {
    @Override
    public AppInfoBean getAppInfo(int masterId) {
        String data = null;
        String result = HttpUtils.call(Interface.APP_DETAIL_URL + "?masterId=" + masterId, HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "data" field gives an empty string, which Gson turns into null.
                data = jsonObject.optString("data");
                return new Gson().fromJson(data, AppInfoBean.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
