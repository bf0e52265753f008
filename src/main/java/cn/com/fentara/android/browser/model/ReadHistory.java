/*
 * Mutable record of one read-history entry: two int codes (flag and readType), a readId, a title
 * in readTittl, a readUrl and a separate int id. There is no constructor, so ints start at 0 and
 * strings at null until set.
 */
package cn.com.fentara.android.browser.model;

public class ReadHistory {

	private int flag;
	private int readType;
	private String readId;
	private String readTittl;
	private String readUrl;
	/**
	 * An int kept apart from the string readId; nothing here links the two.
	 */
	private int id;
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getFlag() {
		return flag;
	}
	public int getReadType() {
		return readType;
	}
	public void setReadType(int readType) {
		this.readType = readType;
	}
	public String getReadId() {
		return readId;
	}
	public void setReadId(String readId) {
		this.readId = readId;
	}
	public String getReadTittl() {
		return readTittl;
	}
	public void setReadTittl(String readTittl) {
		this.readTittl = readTittl;
	}
	public String getReadUrl() {
		return readUrl;
	}
	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
