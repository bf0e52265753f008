package cn.com.fentara.android.browser.model;

import com.example.tuesday.down.DownloadFile;

import java.util.ArrayList;
import java.util.List;

/**
 * An app with the facts of its detail page. JSON (besides the DownloadFile keys id, title,
 * downLoadUrl, image, package, versionCode, size, downLoad, score): type, version, pubDate, dcrp,
 * language, topicId, isAllowComment, images[], bigImages[], recommend[], sameAuthor[].
 */
public class AppDetailInfo extends DownloadFile {

	private static final long serialVersionUID = 1L;

	private String type;
	private String version;
	private String pubDate;
	private String describe;
	private String language;
	/** Comment thread of the app; "" or "0" when it has none. */
	private String topicId;
	private boolean allowComment;
	private String pageName;
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<String> bigImages = new ArrayList<String>();
	private ArrayList<DownloadFile> recommends = new ArrayList<DownloadFile>();
	private ArrayList<DownloadFile> sameAuthors = new ArrayList<DownloadFile>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public boolean isAllowComment() {
		return allowComment;
	}

	public void setAllowComment(boolean allowComment) {
		this.allowComment = allowComment;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	/** Screenshot thumbnails. */
	public List<String> getImages() {
		return images;
	}

	/** Full-size screenshots, in the order of getImages. */
	public ArrayList<String> getBigImages() {
		return bigImages;
	}

	public List<DownloadFile> getRecommends() {
		return recommends;
	}

	public List<DownloadFile> getSameAuthors() {
		return sameAuthors;
	}
}
