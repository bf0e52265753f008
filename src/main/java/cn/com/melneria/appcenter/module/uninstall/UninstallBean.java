package cn.com.melneria.appcenter.module.uninstall;

import cn.com.melneria.appcenter.common.utils.PackageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds recently updated apps and all other apps. Both lists start empty, so the headers show
 * before loading.
 */
public class UninstallBean {
    List<PackageUtil.Pkg> latestList = new ArrayList<>(),
            oldList = new ArrayList<>();

}
