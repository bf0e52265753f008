/*
 * Turns JSON responses into the category bean and the picks bean. Each parser builds its list
 * entry by entry and creates the bean only after every step succeeds. Any exception is printed and
 * null is returned in place of a partial result.
 */
package cn.com.fentara.android.browser.applyAndGame.business;

import android.app.Activity;

import cn.com.fentara.android.browser.model.ApplyGameCategorysBean;
import cn.com.fentara.android.browser.model.ApplyGameCategorysData;
import cn.com.fentara.android.browser.model.ApplyGameChoiceBean;
import cn.com.fentara.android.browser.model.FocusInfo;
import cn.com.fentara.android.browser.utils.ParserDowloadFileUtil;

import com.example.tuesday.down.DownloadFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyGameBusiness {
	private Activity activity;

	public ApplyGameBusiness(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @Title: getApplyGameCategorysBean
	 * @Description: 解析分类数据，出错时返回null
	 */
	public ApplyGameCategorysBean getApplyGameCategorysBean(JSONObject response) {
		ApplyGameCategorysBean bean = null;
		List<ApplyGameCategorysData> datas = new ArrayList<ApplyGameCategorysData>();
		try {
			// If the response has no "categorys" array this is null, and the length call throws
			// NullPointerException, which is caught below and gives null.
			JSONArray categorysArray = response.optJSONArray("categorys");
			int j = categorysArray.length();
			for (int i = 0; i < j; i++) {
				// Every element must be a JSON object; one non-object entry throws
				// ClassCastException and discards the whole list.
				JSONObject ob = (JSONObject) categorysArray.get(i);
				String id = ob.optString("id");
				String tittle = ob.optString("title");
				String dcrp = ob.optString("dcrp");
				ApplyGameCategorysData data = new ApplyGameCategorysData(id,
						tittle, dcrp);
				datas.add(data);
			}
			bean = new ApplyGameCategorysBean(datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * @Title: getaApplyGameChoiceBean
	 * @Description: 解析精选数据（焦点图和下载列表），出错时返回null
	 */
	public ApplyGameChoiceBean getaApplyGameChoiceBean(JSONObject response,
			ArrayList<DownloadFile> allDownloadFile) {
		ApplyGameChoiceBean bean = null;
		List<FocusInfo> focusInfos = new ArrayList<FocusInfo>();
		List<DownloadFile> choiceDatas = new ArrayList<DownloadFile>();
		try {
			// optInt gives 0 for any missing paging field, so a response without paging data still
			// yields a bean.
			int pageCount = response.optInt("pageCount");
			int pageNo = response.optInt("pageNo");
			int pageSize = response.optInt("pageSize");
			
			
			JSONArray focusNArray = response.optJSONArray("focus");
			// Focus images are optional: with no "focus" array the bean is built with an empty
			// focus list.
			if(focusNArray!=null){
				int j = focusNArray.length();
				for (int i = 0; i < j; i++) {
					JSONObject jb = (JSONObject) focusNArray.get(i);
					String id = jb.optString("id");
					String image = jb.optString("image");
					String pubDate = jb.optString("pubDate");
					String title = jb.optString("title");
					String protocol = jb.optString("protocol");
					
					FocusInfo focusInfo = new FocusInfo(id, title, image, protocol, pubDate);
					focusInfos.add(focusInfo);
				}
			}
			
			// The download entries are parsed from the same response together with the caller's
			// list of all downloads; an exception here also loses the focus items already parsed.
			choiceDatas
					.addAll(ParserDowloadFileUtil.getDownloadFiles(
							response, allDownloadFile));
			bean = new ApplyGameChoiceBean(pageSize, pageCount, pageNo,
					focusInfos, choiceDatas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

}
