/*
 * Wraps a list of RecommendNecessaryItemBean groups, each holding its own download list.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

public class RecommendNecessaryBean {
	
	/**
	 * Has no access modifier, so code in the same package can read or replace it without the
	 * setter.
	 */
	List<RecommendNecessaryItemBean> categorys;

	public RecommendNecessaryBean(List<RecommendNecessaryItemBean> categorys) {
		super();
		this.categorys = categorys;
	}

	public List<RecommendNecessaryItemBean> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<RecommendNecessaryItemBean> categorys) {
		this.categorys = categorys;
	}

	public RecommendNecessaryBean() {
		super();
	}

	@Override
	public String toString() {
		return "RecommendNecessaryBean [categorys=" + categorys + "]";
	}
	

}
