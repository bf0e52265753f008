package cn.com.fentara.android.browser.model;

import com.example.tuesday.down.DownloadFile;

import java.util.List;

/**
 * One page of the recommend home. JSON: focus[], custom[], recommend{pageCount, pageNo, pageSize,
 * data[]}.
 */
public class RecommendHomeBean {
	private List<FocusInfo> focus;
	private List<DownloadFile> data;
	private List<CustomBean> custom;
	private int pageCount;
	private int pageNo;
	private int pageSize;

	public RecommendHomeBean(List<FocusInfo> focus, List<DownloadFile> data, List<CustomBean> custom,
			int pageCount, int pageNo, int pageSize) {
		this.focus = focus;
		this.data = data;
		this.custom = custom;
		this.pageCount = pageCount;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public List<FocusInfo> getFocus() {
		return focus;
	}

	public List<DownloadFile> getData() {
		return data;
	}

	public List<CustomBean> getCustom() {
		return custom;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageSize() {
		return pageSize;
	}
}
