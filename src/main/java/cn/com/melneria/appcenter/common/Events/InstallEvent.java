/*
 * Payload for one package install or removal; BaseDownloadPresenter matches packageName against
 * its download list.
 */
package cn.com.melneria.appcenter.common.Events;

/**
 * 应用安装或卸载时广播的事件Model
 */
public class InstallEvent {
    public String packageName;
    public int packageVersion;
    public boolean isRemoveElseAdd; // true表示卸载  false表示新安装
}
