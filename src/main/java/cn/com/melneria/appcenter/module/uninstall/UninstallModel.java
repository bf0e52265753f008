/*
 * Builds the list data by getting installed non-system apps, sorting them with the newest update
 * first, and splitting them at a point seven days back.
 */
package cn.com.melneria.appcenter.module.uninstall;

import android.content.Context;

import cn.com.melneria.appcenter.common.utils.PackageUtil;

import java.util.ArrayList;
import java.util.Collections;

public class UninstallModel implements UninstallContract.Model {
    @Override
    public UninstallBean getUninstall(Context context) {
        UninstallBean uninstallBean = new UninstallBean();
        ArrayList<PackageUtil.Pkg> list = PackageUtil.getAllInstallListWithoutSystem(context);
        // The compare arguments are swapped to sort by descending updateTime, so both lists keep
        // the newest first.
        Collections.sort(list, (o1, o2) -> Long.compare(o2.updateTime, o1.updateTime));
        // 7 * 24 * 3600 * 1000 = 604,800,000 ms, which fits within int range.
        long latestCutoff = System.currentTimeMillis() - 7 * 24 * 3600 * 1000;
        for (PackageUtil.Pkg pkg : list) {
            if (pkg.updateTime > latestCutoff) uninstallBean.latestList.add(pkg);
            else uninstallBean.oldList.add(pkg);
        }
        return uninstallBean;
    }
}
