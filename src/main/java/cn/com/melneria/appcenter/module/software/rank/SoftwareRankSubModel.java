/*
 * Fetches one ranking page by HTTP GET, network first. It picks the "new" or "hot" endpoint by
 * type and one of two channel ids by whether arg is "app", with a page size of 20. For example,
 * "hot", "game" and page 2 request HOT_TOP with channelId=1403&pageSize=20&pageNo=2.
 */
package cn.com.melneria.appcenter.module.software.rank;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

public class SoftwareRankSubModel extends BaseModel implements SoftwareRankSubContract.Model {

    @Override
    public SoftwareRankSubBean getRank(String type, String arg, int pageNo) {
        return HttpUtils.call(((type.equals("new") ? Interface.NEW_TOP : Interface.HOT_TOP) + "?channelId=" + (arg.equals("app") ? 1402 : 1403) + "&pageSize=20&pageNo=" + pageNo),
                HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null, SoftwareRankSubBean.class);
    }
}
