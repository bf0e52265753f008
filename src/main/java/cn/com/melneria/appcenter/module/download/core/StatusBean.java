package cn.com.melneria.appcenter.module.download.core;

import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.core.info.DownloadInfo;

/**
 * Base of every downloadable item. id and packageName come from the server JSON (Gson); the other
 * fields are runtime state filled by DownLoadManager.refreshStatus and are transient, so beans
 * saved with Gson (prefs, the download DB) do not carry them.
 * A bare StatusBean(id) answers its app data from downloadInfo when that is set.
 */
public class StatusBean {
    /**
     * 任务id（即masterId）
     */
    protected int id;
    protected String packageName;

    public transient DownloadDispatcher.STATUS status = DownloadDispatcher.STATUS.NONE;
    /**
     * 按钮文字
     */
    public transient String statusString;
    /**
     * 下载速度，如 "1.20MB"
     */
    public transient String speed;
    /**
     * 按钮背景（drawable资源id）
     */
    public transient int buttonBg;
    /**
     * 按钮文字颜色（颜色值）
     */
    public transient int buttonTextColor;
    public transient DownloadInfo downloadInfo;
    /**
     * 在presenter列表中的位置
     */
    public transient int position;
    /**
     * 剩余流量（字节）
     */
    private transient long flow;

    public StatusBean() {
    }

    public StatusBean(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    private AppInfoBean getInfoApp() {
        return downloadInfo == null ? null : downloadInfo.getAppInfoBean();
    }

    public String getPackageName() {
        if (packageName == null && getInfoApp() != null) {
            return getInfoApp().getPackageName();
        }
        return packageName;
    }

    /**
     * 目标版本号
     */
    public int getPackageCode() {
        return getInfoApp() == null ? 0 : getInfoApp().getVersionCode();
    }

    public String getAppName() {
        return getInfoApp() == null ? null : getInfoApp().getAppName();
    }

    public String getLogo() {
        return getInfoApp() == null ? null : getInfoApp().getLogo();
    }

    public String getSize() {
        return getInfoApp() == null ? null : getInfoApp().getSize();
    }

    /**
     * 大小文字，如 "12.5M"
     */
    public String getContentLengthStr() {
        return getSize();
    }

    /**
     * 总字节数：已知的下载长度，否则按大小文字换算
     */
    public long getContentLength() {
        if (downloadInfo != null && downloadInfo.getDownloadBreakpoint() != null
                && downloadInfo.getDownloadBreakpoint().getContent_length() > 0) {
            return downloadInfo.getDownloadBreakpoint().getContent_length();
        }
        return StringUtils.formatSizeReverse(getContentLengthStr());
    }

    public long getFlow() {
        return flow;
    }

    public void setFlow(long flow) {
        this.flow = flow;
    }

    /**
     * 复制状态数据（来自下载事件的bean）
     */
    public void update(StatusBean bean) {
        if (bean == null || bean == this) {
            return;
        }
        this.status = bean.status;
        this.statusString = bean.statusString;
        this.speed = bean.speed;
        this.buttonBg = bean.buttonBg;
        this.buttonTextColor = bean.buttonTextColor;
        this.flow = bean.flow;
    }
}
