package cn.com.fentara.android.browser.model;

/**
 * A comment of an app. JSON comments[]: {current: key, key: {name, content, time}}.
 */
public class CommentInfo {
	private String nickName;
	private String content;
	private String pubDate;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
