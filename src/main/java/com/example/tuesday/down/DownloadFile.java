package com.example.tuesday.down;

import cn.com.fentara.android.common.sectionlist.SectionListItem;

import java.io.Serializable;

/**
 * One downloadable app: what the lists show, where the APK goes and how far its download is.
 * It travels in Intents (alone and in lists), so it is Serializable; the listener stays behind.
 */
public class DownloadFile implements Serializable, SectionListItem {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String url;
	private String iconUrl;
	private String pakgeName;
	private int versionCode;
	/**
	 * -1 更新, 0 下载, 1 等待, 2 下载中, 3 暂停, 4 完成, 5 已安装 (see DownloadParams)
	 */
	private int status;
	/**
	 * 0 暂停 because the network went away, 1 暂停 by the user (DownloadParams.DOWN_PAUSE_*)
	 */
	private int pauseStatus;
	private int currentLength;
	private int totalLength;
	private int percent;
	/**
	 * The folder the APK goes to until the download starts, then the APK file itself.
	 */
	private String savePath;
	/**
	 * Milliseconds; set once, when the file is first stored.
	 */
	private long createTime;
	private int downLoadNums;
	private float score;
	private String size;
	/**
	 * The list section the file is shown under, e.g. a special ranking's title.
	 */
	private String section;
	/**
	 * The rank inside its section.
	 */
	private int position;

	private transient DownloadListener downloadListener;

	public DownloadFile() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPakgeName() {
		return pakgeName;
	}

	public void setPakgeName(String pakgeName) {
		this.pakgeName = pakgeName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPauseStatus() {
		return pauseStatus;
	}

	public void setPauseStatus(int pauseStatus) {
		this.pauseStatus = pauseStatus;
	}

	public int getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(int currentLength) {
		this.currentLength = currentLength;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getDownLoadNums() {
		return downLoadNums;
	}

	public void setDownLoadNums(int downLoadNums) {
		this.downLoadNums = downLoadNums;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	@Override
	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public DownloadListener getDownloadListener() {
		return downloadListener;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}
}
