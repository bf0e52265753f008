/*
 * Fetches featured-list data for apps or games, one page per call. Page 1 is a fresh request to
 * the section's home address and returns a new bean marked as page 1. Later pages request the
 * shared sub-list address with the page number and a type of app or game. The returned rows are
 * appended to the caller's bean, and its paging fields are copied from the response. The two
 * methods differ only in address and type, and return null when the first-page request gives null
 * or a later page is asked for without a bean.
 */
package cn.com.melneria.appcenter.module.software.choice;

import cn.com.melneria.appcenter.common.Interface;
import cn.com.melneria.appcenter.common.base.BaseModel;
import cn.com.melneria.appcenter.common.utils.HttpUtils;

public class SoftwareChoiceModel extends BaseModel implements SoftwareChoiceContract.Model {

    @Override
    public SoftwareChoiceBean getSoftwareChoiceBean(SoftwareChoiceBean bean, int page) {
        String url = Interface.APP_HOME;
        if(page == 1){
            SoftwareChoiceBean newBean = HttpUtils.call(url, HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null, SoftwareChoiceBean.class);
            if(newBean != null){
                // Setting pageNo to 1 lets the presenter ask for page 2 next, as it adds one to
                // pageNo.
                newBean.setPageNo(1);
            }
            return newBean;
        }else{
            // A later page needs a bean from page 1 to append to; without one the method falls
            // through and returns null.
            if(bean != null){
                SoftwareChoiceSubBean subBean = HttpUtils.call(Interface.RECOMMET_HOME_SUB_URL + page + "&type=app", HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null,SoftwareChoiceSubBean.class);
                // The caller's bean is changed in place. For example, a bean at page 1 with
                // totalPage 3 gets the page-2 rows added to its recommend list, and pageNo becomes
                // the page the server reports.
                bean.getData().getRecommend().addAll(subBean.getData().getRsList());
                bean.setPageNo(subBean.getData().getPageNo());
                bean.setPageSize(subBean.getData().getPageSize());
                bean.setTotalPage(subBean.getData().getTotalPage());
                return bean;
            }
        }
        return null;
    }

    @Override
    public SoftwareChoiceBean getGameChoiceBean(SoftwareChoiceBean bean, int page) {
        String url = Interface.GAME_HOME;
        if(page == 1){
            SoftwareChoiceBean newBean = HttpUtils.call(url, HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null, SoftwareChoiceBean.class);
            if(newBean != null){
                newBean.setPageNo(1);
            }
            return newBean;
        }else{
            if(bean != null){
                // Same append as the app path, with the type set to game.
                SoftwareChoiceSubBean subBean = HttpUtils.call(Interface.RECOMMET_HOME_SUB_URL + page + "&type=game", HttpUtils.RequestType.NETWORK_FIRST, HttpUtils.RequestMode.GET, null, null, null,SoftwareChoiceSubBean.class);
                bean.getData().getRecommend().addAll(subBean.getData().getRsList());
                bean.setPageNo(subBean.getData().getPageNo());
                bean.setPageSize(subBean.getData().getPageSize());
                bean.setTotalPage(subBean.getData().getTotalPage());
                return bean;
            }
        }
        return null;
    }

}
