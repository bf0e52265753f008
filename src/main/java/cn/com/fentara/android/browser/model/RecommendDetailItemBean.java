/*
 * Holds an id, an image string, a dcrp string and a list of DownloadFile entries, with the same
 * fields and accessors as RecommendDetailBean. Values are stored as given, and the list is shared
 * with the caller.
 */
package cn.com.fentara.android.browser.model;

import com.example.tuesday.down.DownloadFile;

import java.util.List;

public class RecommendDetailItemBean {
	
	private String id;
	private String image;
	private String dcrp;
	private List<DownloadFile> data;
	
	public RecommendDetailItemBean(String id, String image, String dcrp,
			List<DownloadFile> data) {
		super();
		this.id = id;
		this.image = image;
		this.dcrp = dcrp;
		this.data = data;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getDcrp() {
		return dcrp;
	}
	public void setDcrp(String dcrp) {
		this.dcrp = dcrp;
	}
	public List<DownloadFile> getData() {
		return data;
	}
	public void setData(List<DownloadFile> data) {
		this.data = data;
	}
	public RecommendDetailItemBean() {
		super();
	}
	@Override
	public String toString() {
		// The label printed is RecommendDetailBean, so log lines from this class look the same as
		// that class's.
		return "RecommendDetailBean [id=" + id + ", image=" + image
				+ ", dcrp=" + dcrp + ", data=" + data + "]";
	}
}
