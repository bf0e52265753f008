package cn.com.melneria.appcenter.module.bind;

import java.io.Serializable;

/**
 * A third-party (QQ) user not yet bound to a passport account, handed to PhoneBindActivity as the
 * "user" extra so the phone binding can sign them in.
 */
public class OpenUser implements Serializable {
    private String unionId;
    private String openId;
    private String accessToken;
    private String nickname;
    private String[] icons;

    public OpenUser(String unionId, String openId, String accessToken, String nickname, String[] icons) {
        this.unionId = unionId;
        this.openId = openId;
        this.accessToken = accessToken;
        this.nickname = nickname;
        this.icons = icons;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String[] getIcons() {
        return icons;
    }
}
