package cn.com.fentara.android.browser.model;

/**
 * A hot search word. JSON application[] / games[]: keys (the word), type, id (the app it opens).
 */
public class SearchHotWord {
	private String content;
	private int type;
	private String id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
