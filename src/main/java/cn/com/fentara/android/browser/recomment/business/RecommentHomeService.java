/*
 * Converts server JSON responses into the recommendation screens' beans: the home page with focus
 * banners, custom entries and paged apps, the must-have list and its categories, topic pages and a
 * single topic's details. Each app list is built by ParserDowloadFileUtil from the matching JSON
 * object together with the caller's list of local download records. Missing strings and numbers
 * take the org.json defaults, "" and 0. How a failed parse is reported differs by method, from a
 * partly filled bean to null.
 */
package cn.com.fentara.android.browser.recomment.business;

import android.app.Activity;

import cn.com.fentara.android.browser.model.CustomBean;
import cn.com.fentara.android.browser.model.FocusInfo;
import cn.com.fentara.android.browser.model.RecommendDetailItemBean;
import cn.com.fentara.android.browser.model.RecommendHomeBean;
import cn.com.fentara.android.browser.model.RecommendNecessaryBean;
import cn.com.fentara.android.browser.model.RecommendNecessaryItemBean;
import cn.com.fentara.android.browser.model.RecommendTopicItemBean;
import cn.com.fentara.android.browser.model.Special;
import cn.com.fentara.android.browser.utils.ParserDowloadFileUtil;

import com.example.tuesday.down.DownloadFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommentHomeService {
	private Activity activity;

	public RecommentHomeService(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 封装实体bean
	 * 
	 * @param jsonObject
	 * @return
	 */
	public RecommendHomeBean getRecommendHomeData(JSONObject jsonObject,List<DownloadFile> allDbDate) {
		// Lists start empty, so a missing "focus" or "custom" array yields an empty list rather
		// than null in the bean.
		List<FocusInfo> focusInfos = new ArrayList<FocusInfo>();
		List<DownloadFile> itemBeans = new ArrayList<DownloadFile>();
		List<CustomBean> customBeans = new ArrayList<CustomBean>();
		JSONArray focus = jsonObject.optJSONArray("focus");
		JSONArray custom = jsonObject.optJSONArray("custom");
		// "recommend" is expected to be present: its paging fields are read before the try block,
		// so the JSONException handler does not cover a missing object.
		JSONObject recommend = jsonObject.optJSONObject("recommend");
		int pageCount = recommend.optInt("pageCount");
		int pageNo = recommend.optInt("pageNo");
		int pageSize = recommend.optInt("pageSize");
		try {
			if (focus != null) {
				for (int i = 0, j = focus.length(); i < j; i++) {
					JSONObject jb = (JSONObject) focus.get(i);
					String id = jb.optString("id");
					String image = jb.optString("image");
					String pubDate = jb.optString("pubDate");
					String title = jb.optString("title");
					String protocol = jb.optString("protocol");
					FocusInfo focusInfo = new FocusInfo(id, title, image,
							protocol, pubDate);
					focusInfos.add(focusInfo);
				}
			}
			if (custom != null) {
				for (int i = 0, j = custom.length(); i < j; i++) {
					JSONObject jb = (JSONObject) custom.get(i);
					int position = jb.optInt("position");
					String name = jb.optString("name");
					String icon = jb.optString("icon");
					String protocol = jb.optString("protocol");
					CustomBean customBean = new CustomBean(name, position,
							icon, protocol);
					customBeans.add(customBean);
				}
			}
			itemBeans.addAll(ParserDowloadFileUtil.getDownloadFiles(recommend, allDbDate));
		} catch (JSONException e) {
			// After a JSONException the bean is still built below from whatever was collected so
			// far, e.g. focus entries parsed before the failure.
			e.printStackTrace();
		}
		RecommendHomeBean homeBean = new RecommendHomeBean(focusInfos,
				itemBeans, customBeans, pageCount, pageNo, pageSize);
		return homeBean;
	}
	
	public  RecommendHomeBean getNecessaryPlayData(JSONObject jsonObject,List<DownloadFile> allDbDate){
		// Stays null if any exception occurs, since it is assigned only after parsing succeeds;
		// focus and custom are always null in this bean.
		RecommendHomeBean necesssaryBean  = null;
		List<DownloadFile> itemBeans = new ArrayList<DownloadFile>();
		try {
			// Paging fields come from the top-level object here, not from a nested "recommend"
			// object as on the home page.
			int pageCount = jsonObject.optInt("pageCount");
			int pageNo = jsonObject.optInt("pageNo");
			int pageSize = jsonObject.optInt("pageSize");
			itemBeans.addAll(ParserDowloadFileUtil.getDownloadFiles(jsonObject, allDbDate));
			necesssaryBean = new RecommendHomeBean(null, itemBeans, null, pageCount, pageNo, pageSize);
		} catch (Exception  e) {
			e.printStackTrace();
		}
		return necesssaryBean;
	}
	
	/**
	 * 精品专题实体
	 * @param jsonObject 
	 * @return
	 */
	public RecommendTopicItemBean getTopicItemBean(JSONObject jsonObject,List<DownloadFile> allDbDate) {
		try {
			// Any failure, including a missing "special" array, discards every topic parsed so far
			// and the method returns null; a topic without apps still gets an empty list.
			List<Special> specials = new ArrayList<Special>();
			int pageCount = jsonObject.optInt("pageCount");
			int pageNo = jsonObject.optInt("pageNo");
			int pageSize = jsonObject.optInt("pageSize");
			JSONArray specialArray = jsonObject.optJSONArray("special");
			for (int i = 0, j = specialArray.length(); i < j; i++) {
				JSONObject object = (JSONObject) specialArray.get(i);
				String id = object.optString("id");
				String image = object.optString("image");
				String dcrp = object.optString("dcrp");
				List<DownloadFile> datas  = new ArrayList<DownloadFile>();
				datas.addAll(ParserDowloadFileUtil.getDownloadFiles(object, allDbDate));
				// Each special keeps its own copy list of apps, in array order, which the topic
				// adapter later shows at most three of.
				Special special = new Special(id, image, dcrp, datas);
				specials.add(special);
			}
			RecommendTopicItemBean topicItemBean = new RecommendTopicItemBean(pageCount, pageNo, pageSize, specials);
			return topicItemBean;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
		
	}
	/**
	 * 精品专题详情的实体
	 * @param jsonObject
	 * @return
	 */
	public RecommendDetailItemBean getDetailBean(JSONObject jsonObject,List<DownloadFile> allDbDate){
		// Remains null when parsing throws, so callers get null instead of a bean with blank
		// fields.
		RecommendDetailItemBean detailBean = null;
		
		try {
			String id = jsonObject.optString("id");
			String image = jsonObject.optString("image");
			String dcrp = jsonObject.optString("dcrp");
			List<DownloadFile> data= new ArrayList<DownloadFile>();
			data.addAll(ParserDowloadFileUtil.getDownloadFiles(jsonObject, allDbDate));
			detailBean = new RecommendDetailItemBean(id, image, dcrp, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return detailBean;
	}
	
	public RecommendNecessaryBean getNecessaryBean(JSONObject jsonObject,List<DownloadFile> alldbDate){
		RecommendNecessaryBean necessaryBean = null;
		List<RecommendNecessaryItemBean> categorys = new ArrayList<RecommendNecessaryItemBean>();
		try {
			// A missing "categorys" array makes the whole result null; otherwise categories keep
			// their array order, each with its own app list.
			JSONArray categorysArray = jsonObject.optJSONArray("categorys");
			for(int i = 0,j = categorysArray.length();i<j;i++){
				JSONObject ob = (JSONObject) categorysArray.get(i);
				String id = ob.optString("id");
				String title = ob.optString("title");
				List<DownloadFile> data  = new ArrayList<DownloadFile>();
				data.addAll(ParserDowloadFileUtil.getDownloadFiles(ob, alldbDate));
				RecommendNecessaryItemBean  itemBean= new  RecommendNecessaryItemBean(id, title, data);
				categorys.add(itemBean);
			}
			necessaryBean = new RecommendNecessaryBean(categorys);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return necessaryBean;
	}
}
