package cn.com.fentara.android.browser.model;

import com.example.tuesday.down.DownloadFile;

/**
 * An installed app with a newer version on the server. JSON data[] (besides the DownloadFile keys
 * id, title, downLoadUrl, image, package, versionCode, size): version, downLoad. Two of them are
 * equal when package and new version code are: an ignored update stays ignored until a newer
 * version comes.
 */
public class UpdateAppInfo extends DownloadFile {

	private static final long serialVersionUID = 1L;

	/** New version name. */
	private String version;
	/** Installed version name. */
	private String oldVersion;
	private String downloadCount;
	private boolean loading;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOldVersion() {
		return oldVersion;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UpdateAppInfo)) {
			return false;
		}
		UpdateAppInfo other = (UpdateAppInfo) o;
		return getVersionCode() == other.getVersionCode()
				&& (getPakgeName() == null ? other.getPakgeName() == null : getPakgeName().equals(other.getPakgeName()));
	}

	@Override
	public int hashCode() {
		return (getPakgeName() == null ? 0 : getPakgeName().hashCode()) * 31 + getVersionCode();
	}
}
