/*
 * Finds apk files by walking external storage depth-first on the calling thread, reporting each
 * file to the listener as it is found and then signalling the end. Setting isDispose stops the
 * walk before the next entry, and onSearchFinish is still called.
 */
package cn.com.melneria.appcenter.module.clean.pkgclean;

import android.os.Environment;

import cn.com.melneria.appcenter.common.base.BaseModel;

import java.io.File;

public class PkgCleanModel extends BaseModel implements PkgCleanContract.Model {
    public boolean isDispose=false;

    @Override
    public void checkPkgs(PkgCleanContract.OnSearchListener onSearchListener) {
        searchApkFile(Environment.getExternalStorageDirectory(), onSearchListener);
        // Runs even when the walk stopped early or the root directory doesn't exist.
        onSearchListener.onSearchFinish();
    }

    @Override
    public void setDispose(boolean isDispose) {
        this.isDispose=isDispose;
    }

    /**
     * 搜索安装包
     *
     * @param file
     * @param onSearchListener
     */
    private void searchApkFile(File file, PkgCleanContract.OnSearchListener onSearchListener) {
        if (!file.exists()) {
            return;
        }

        // Directories pass so the walk can descend into them; among files, only names ending in
        // .apk are kept, case-sensitively.
        File[] files =file.listFiles(file1 -> {
            if(file1.isDirectory())
                return true;
            else{
                return file1.getName().endsWith(".apk");
            }
        });

        // listFiles returns null for an unreadable directory, which is skipped.
        if (files != null) {
            //遍历文件们
            for (File apk : files) {
                // Checked before every entry at every depth, so a stop request ends the whole walk
                // without finishing the current directory.
                if(isDispose)return;

                if (apk.isFile()) {
                    onSearchListener.onSearching(apk);
                } else {
                    searchApkFile(apk, onSearchListener);
                }
            }
        }
    }

}
