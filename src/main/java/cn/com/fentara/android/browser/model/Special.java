/*
 * Holds a featured group: an id, an image string, a description kept in dcrp, and a list of
 * DownloadFile entries. Values are stored as given, so the list is shared with the caller.
 */
package cn.com.fentara.android.browser.model;

import com.example.tuesday.down.DownloadFile;

import java.util.List;

public class Special {
	private String id;
	private String image;
	private String dcrp;
	private List<DownloadFile> data;
	
	public Special(String id, String image, String desc, List<DownloadFile> data) {
		super();
		this.id = id;
		this.image = image;
		// The constructor argument is called desc, but it is stored in dcrp, the field that
		// getDcrp returns.
		this.dcrp = desc;
		this.data = data;
	}

	public Special() {
		super();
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

	public void setDcrp(String desc) {
		this.dcrp = desc;
	}

	public List<DownloadFile> getData() {
		return data;
	}

	public void setData(List<DownloadFile> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "Special [id=" + id + ", image=" + image + ", dcrp=" + dcrp
				+ ", data=" + data + "]";
	}
	

}
