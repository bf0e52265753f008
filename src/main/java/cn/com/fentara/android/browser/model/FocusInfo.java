package cn.com.fentara.android.browser.model;

/**
 * A focus (banner) picture. JSON focus[]: id, title, image, protocol, pubDate. A non-blank
 * protocol is the page it opens; otherwise it opens the app with this id.
 */
public class FocusInfo {
	private String id;
	private String title;
	private String image;
	private String protocol;
	private String pubDate;

	public FocusInfo(String id, String title, String image, String protocol, String pubDate) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.protocol = protocol;
		this.pubDate = pubDate;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getProtocol() {
		return protocol;
	}
}
