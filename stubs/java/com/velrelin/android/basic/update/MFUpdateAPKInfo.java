// Stand-in for the closed Mofang update SDK (com.velrelin.android.basic.update.MFUpdateAPKInfo):
// the newest APK the update server offers.
package com.velrelin.android.basic.update;

public class MFUpdateAPKInfo {

    private final int versionCode;
    private final int lowestVersionCode;
    private final String versionName;
    private final String apkPath;
    private final String description;
    private final String md5;

    MFUpdateAPKInfo(int versionCode, int lowestVersionCode, String versionName, String apkPath,
            String description, String md5) {
        this.versionCode = versionCode;
        this.lowestVersionCode = lowestVersionCode;
        this.versionName = versionName;
        this.apkPath = apkPath;
        this.description = description;
        this.md5 = md5;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Installed versions below this one must update.
     */
    public int getLowestVersionCode() {
        return lowestVersionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * The download URL of the APK.
     */
    public String getApkPath() {
        return apkPath;
    }

    public String getDescription() {
        return description;
    }

    public String getMd5() {
        return md5;
    }
}
