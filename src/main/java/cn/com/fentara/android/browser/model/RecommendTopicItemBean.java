package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * One page of topics. JSON: pageCount, pageNo, pageSize, special[]{id, image, dcrp, data[]}.
 */
public class RecommendTopicItemBean {
	private int pageCount;
	private int pageNo;
	private int pageSize;
	private List<Special> specials;

	public RecommendTopicItemBean(int pageCount, int pageNo, int pageSize, List<Special> specials) {
		this.pageCount = pageCount;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.specials = specials;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<Special> getSpecials() {
		return specials;
	}
}
