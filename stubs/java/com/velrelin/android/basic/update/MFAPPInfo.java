// Stand-in for the closed Mofang update SDK (com.velrelin.android.basic.update.MFAPPInfo): the
// installed app's package and version.
package com.velrelin.android.basic.update;

public class MFAPPInfo {

    private final String packageName;
    private final int versionCode;

    MFAPPInfo(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
