/*
 * Wraps a list of ApplyGameCategorysData entries; the list is kept as passed and may be null, and
 * toString labels it ApplyBean.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/**
 * 分类数据对应实体类
 */
public class ApplyGameCategorysBean {
	
	private List<ApplyGameCategorysData> categorys;
	public ApplyGameCategorysBean(List<ApplyGameCategorysData> categorys) {
		super();
		this.categorys = categorys;
	}
	public List<ApplyGameCategorysData> getCategorys() {
		return categorys;
	}
	public void setCategorys(List<ApplyGameCategorysData> categorys) {
		this.categorys = categorys;
	}
	@Override
	public String toString() {
		return "ApplyBean [categorys=" + categorys + "]";
	}
	public ApplyGameCategorysBean() {
		super();
	}
	

}
