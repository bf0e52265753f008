/*
 * Groups a list of DownloadFile entries under an id and a title. Values come from the constructor
 * or setters with no checks, and the list is shared with the caller.
 */
package cn.com.fentara.android.browser.model;

import com.example.tuesday.down.DownloadFile;

import java.util.List;

public class RecommendNecessaryItemBean {

	private String id;
	private String title;
	private List<DownloadFile> data;
	
	public RecommendNecessaryItemBean(String id, String title, List<DownloadFile> data) {
		super();
		this.id = id;
		this.title = title;
		this.data = data;
	}
	
	public RecommendNecessaryItemBean() {
		super();
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<DownloadFile> getData() {
		return data;
	}
	public void setData(List<DownloadFile> data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		// The label printed is RecommendNecessaryBeam, so these log lines look the same as that
		// class's.
		return "RecommendNecessaryBeam [id=" + id + ", title=" + title
				+ ", data=" + data + "]";
	}
}
