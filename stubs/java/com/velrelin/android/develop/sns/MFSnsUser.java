// Stand-in for the closed Mofang SNS SDK (com.velrelin.android.develop.sns.MFSnsUser): the user a
// platform sign-in gave. icons holds the 50 px and the 180 px avatar URLs; expire is how long the
// access token lasts, in seconds.
package com.velrelin.android.develop.sns;

public class MFSnsUser {

    private String accessToken;
    private String openId;
    private String unionid;
    private String nickname;
    private String brief;
    private String[] icons;
    private long expire;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBrief() {
        return brief;
    }

    void setBrief(String brief) {
        this.brief = brief;
    }

    public String[] getIcons() {
        return icons;
    }

    public void setIcons(String[] icons) {
        this.icons = icons;
    }

    public long getExpire() {
        return expire;
    }

    void setExpire(long expire) {
        this.expire = expire;
    }
}
