package cn.com.melneria.appcenter.module.login;

/**
 * The signed-in user's profile (ACCOUNT_GET_USER_INFO_URL).
 */
public class UserInfoBean {
    private String nickname;
    private String image;
    private String mobile;

    public String getNickname() {
        return nickname;
    }

    public String getImage() {
        return image;
    }

    public String getMobile() {
        return mobile;
    }
}
