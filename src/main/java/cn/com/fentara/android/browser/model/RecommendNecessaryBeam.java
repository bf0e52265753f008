/*
 * Groups a list of NecessaryItem entries under an id and a title. All three are stored as given,
 * through the constructor or setters, with no checks.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

public class RecommendNecessaryBeam {

	private String id;
	private String title;
	private List<NecessaryItem> data;
	
	public RecommendNecessaryBeam(String id, String title, List<NecessaryItem> data) {
		super();
		this.id = id;
		this.title = title;
		this.data = data;
	}
	
	public RecommendNecessaryBeam() {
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
	public List<NecessaryItem> getData() {
		return data;
	}
	public void setData(List<NecessaryItem> data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		// The list prints through the toString of its NecessaryItem elements.
		return "RecommendNecessaryBeam [id=" + id + ", title=" + title
				+ ", data=" + data + "]";
	}
}
