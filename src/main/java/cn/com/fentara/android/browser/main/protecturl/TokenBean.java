package cn.com.fentara.android.browser.main.protecturl;

/**
 * Token of a protected download URL, answered by PROTECTION_URL as {"token":..,"effectTime":..};
 * both are added to the path of the download URL.
 */
public class TokenBean {
	private String token;
	private String effectTime;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEffectTime() {
		return effectTime;
	}

	public void setEffectTime(String effectTime) {
		this.effectTime = effectTime;
	}
}
