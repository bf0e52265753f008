// Stand-in for the closed Mofang SNS SDK's share content (com.velrelin.android.develop.sns.MFSnsShareContent):
// what is shared. The hidden content is appended to the posted text; qqWeiboHideContent replaces
// it for Tencent Weibo. image is a local path or an http(s) URL.
package com.velrelin.android.develop.sns;

import java.io.Serializable;

public class MFSnsShareContent implements Serializable {

    private String title;
    private String content;
    private String hideContent;
    private String qqWeiboHideContent;
    private String image;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHideContent() {
        return hideContent;
    }

    public void setHideContent(String hideContent) {
        this.hideContent = hideContent;
    }

    public String getQqWeiboHideContent() {
        return qqWeiboHideContent;
    }

    public void setQqWeiboHideContent(String qqWeiboHideContent) {
        this.qqWeiboHideContent = qqWeiboHideContent;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
