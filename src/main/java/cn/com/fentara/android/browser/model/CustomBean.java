package cn.com.fentara.android.browser.model;

/**
 * A custom tile of the recommend home. JSON custom[]: position (1 to 3, the tile it replaces),
 * name, icon, protocol.
 */
public class CustomBean {
	private String name;
	private int position;
	private String icon;
	private String protocol;

	public CustomBean(String name, int position, String icon, String protocol) {
		this.name = name;
		this.position = position;
		this.icon = icon;
		this.protocol = protocol;
	}

	public int getPosition() {
		return position;
	}

	public String getIcon() {
		return icon;
	}

	public String getProtocol() {
		return protocol;
	}
}
