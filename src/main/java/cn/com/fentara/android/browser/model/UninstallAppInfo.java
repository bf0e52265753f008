package cn.com.fentara.android.browser.model;

import android.content.pm.ApplicationInfo;

/**
 * An installed app on the uninstall page, with its version, its size (filled later) and whether
 * it is ticked.
 */
public class UninstallAppInfo extends ApplicationInfo {
	private String version;
	private String size;
	private boolean selected;

	public UninstallAppInfo(ApplicationInfo info) {
		super(info);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
