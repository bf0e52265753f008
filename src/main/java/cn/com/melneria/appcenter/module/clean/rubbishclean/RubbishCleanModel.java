/*
 * Scans external storage for removable files and reports progress through an RxJava emitter.
 * searchRubbish builds one RubbishCleanBean with empty groups for the requested TYPE and emits it
 * at once. While filling it, it re-emits that same object about once a second at most, then sends
 * it once more before completing. For PUBLIC it first sizes each installed app's folder under
 * Android/data. Every scan type then walks a storage tree with searchFilesAndFolders, using a
 * listener that files each matching regular file into a group by path or name. Disposing the
 * emitter stops the walks and suppresses later emissions.
 */
package cn.com.melneria.appcenter.module.clean.rubbishclean;

import android.content.Context;
import android.os.Environment;

import cn.com.melneria.appcenter.common.utils.PackageUtil;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.HashMap;

public class RubbishCleanModel implements RubbishCleanContract.Model {
    /**
     * Computed once when the class loads, from the external storage root plus Android/data.
     * searchCommon skips any path that contains this string, because the PUBLIC pass has already
     * counted those folders.
     */
    private static String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsoluteFile()
            + File.separator+"Android"+File.separator+"data";
    /**
     * Each branch adds its groups in a fixed order and runs its search on the same bean. It then
     * sends the final state and onComplete, and both happen only if the emitter is still live.
     */
    @Override
    public void searchRubbish(Context context, ObservableEmitter<RubbishCleanBean> emitter, RubbishCleanBean.TYPE type) {
        RubbishCleanBean rubbishCleanBean = new RubbishCleanBean(type);
        if (type == RubbishCleanBean.TYPE.PUBLIC) {
            RubbishCleanBean.RubbishList cacheList = new RubbishCleanBean.RubbishList(type,RubbishCleanBean.PUBLIC_TYPE.CACHE);
            RubbishCleanBean.RubbishList adList = new RubbishCleanBean.RubbishList(type,RubbishCleanBean.PUBLIC_TYPE.AD);
            RubbishCleanBean.RubbishList tempList = new RubbishCleanBean.RubbishList(type,RubbishCleanBean.PUBLIC_TYPE.TEMP);
            RubbishCleanBean.RubbishList logList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.LOG);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.CACHE.name,cacheList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.AD.name,adList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.TEMP.name,tempList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.LOG.name,logList);

            // This first emission carries only empty groups, so an observer sees every category,
            // each with zero items, before any file is found.
            if (!emitter.isDisposed()) {
                emitter.onNext(rubbishCleanBean);
            }

            //扫描Android/data目录下已安装应用的缓存
            long beginScan = System.currentTimeMillis();
            File cacheFile = new File(CACHE_DIR);
            // Keys are package names. A folder under Android/data is kept only when its name is a
            // key in this map; other folders are skipped here.
            HashMap<String, PackageUtil.Pkg> allInstallMapWithoutSystem = PackageUtil.getAllInstallMapWithoutSystem(context);
            // listFiles gives null when the folder is missing or unreadable. In that case the
            // per-app pass is skipped and only searchCommon runs.
            File[] cacheFiles = cacheFile.listFiles();
            if (cacheFiles != null) {
                for (File file : cacheFiles) {
                    if (context == null || allInstallMapWithoutSystem.keySet().contains(file.getName())) {
                        final RubbishCleanBean.RubbishItem rubbishItem = new RubbishCleanBean.RubbishItem(type, RubbishCleanBean.PUBLIC_TYPE.CACHE);
                        // Cache items start selected. Size starts at file.length() of the folder
                        // itself, a value the File API leaves unspecified for directories, and the
                        // listener below adds each regular file found beneath it. For example, if
                        // that start is 0 and files of 1000 and 2000 bytes lie below, the item
                        // ends at 3000.
                        rubbishItem.isCheck = true;
                        rubbishItem.size = file.length();
                        rubbishItem.name = allInstallMapWithoutSystem.get(file.getName()).name;
                        rubbishItem.path = file.getAbsolutePath();
                        cacheList.list.add(rubbishItem);
                        if (allInstallMapWithoutSystem.get(file.getName()).icon != null) {
                            rubbishItem.icon = allInstallMapWithoutSystem.get(file.getName()).icon;
                        }
                        if (file.isDirectory()) {
                            // searchFiles passes regular files only and stops once the emitter is
                            // disposed, so a cancelled scan leaves the item with the size gathered
                            // so far.
                            searchFiles(file, emitter, new RubbishCleanContract.OnSearchListener() {

                                @Override
                                public void onSearching(File file) {
                                    rubbishItem.size += file.length();
                                }

                                @Override
                                public void onSearchFinish() {

                                }
                            });
                        }
                        // Throttles progress. The bean is re-sent only when more than 1000 ms have
                        // passed since the last send or the start of this pass. With a send at 0
                        // ms, a folder finished at 700 ms sends nothing, while one finished at
                        // 1300 ms sends and restarts the clock.
                        if (!emitter.isDisposed() && System.currentTimeMillis() - beginScan > 1000) {
                            beginScan = System.currentTimeMillis();
                            emitter.onNext(rubbishCleanBean);
                        }
                    }
                }
            }

            // Runs after the per-app pass, so cache sizes are final before the common walk begins;
            // it fills the same bean through the same emitter.
            searchCommon(context,emitter, type, rubbishCleanBean);

            // The final send and onComplete are skipped together when the emitter is disposed, so
            // a cancelled scan never signals completion from here.
            if (!emitter.isDisposed()) {
                emitter.onNext(rubbishCleanBean);
                emitter.onComplete();
            }
        }else if (type.equals(RubbishCleanBean.TYPE.WECHAT)) {
            // Insertion order here sets the iteration order for this bean: logs, cache, downloaded
            // packages, pictures, ads, received files. This type has no Android/data pass.
            RubbishCleanBean.RubbishList wxLogList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.WC_LOG);
            RubbishCleanBean.RubbishList cacheList = new RubbishCleanBean.RubbishList(type,RubbishCleanBean.PUBLIC_TYPE.CACHE);
            RubbishCleanBean.RubbishList wxDownloadApkList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD_APK);
            RubbishCleanBean.RubbishList wxPicList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.WC_PIC);
            RubbishCleanBean.RubbishList wxAdList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.WC_AD);
            RubbishCleanBean.RubbishList wxDownloadList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.WC_LOG.name,wxLogList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.CACHE.name,cacheList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD_APK.name,wxDownloadApkList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.WC_PIC.name,wxPicList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.WC_AD.name,wxAdList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD.name,wxDownloadList);
            if (!emitter.isDisposed()) {
                emitter.onNext(rubbishCleanBean);
            }

            searchCommon(context,emitter,type,rubbishCleanBean);

            if (!emitter.isDisposed()) {
                emitter.onNext(rubbishCleanBean);
                emitter.onComplete();
            }
        }else if (type.equals(RubbishCleanBean.TYPE.QQ)) {
            // Every group that the listener in searchCommon looks up for QQ is created here,
            // including the WC_DOWNLOAD_APK and WC_PIC kinds that the shared rules use.
            RubbishCleanBean.RubbishList cacheList = new RubbishCleanBean.RubbishList(type,RubbishCleanBean.PUBLIC_TYPE.CACHE);
            RubbishCleanBean.RubbishList wxDownloadApkList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD_APK);
            RubbishCleanBean.RubbishList wxPicList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.WC_PIC);
            RubbishCleanBean.RubbishList sourceList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.QQ_SOURCE);
            RubbishCleanBean.RubbishList logList = new RubbishCleanBean.RubbishList(type, RubbishCleanBean.PUBLIC_TYPE.QQ_LOG);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.CACHE.name,cacheList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD_APK.name,wxDownloadApkList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.WC_PIC.name,wxPicList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.QQ_SOURCE.name,sourceList);
            rubbishCleanBean.rubbishList.put(RubbishCleanBean.PUBLIC_TYPE.QQ_LOG.name,logList);
            if (!emitter.isDisposed()) {
                emitter.onNext(rubbishCleanBean);
            }

            searchCommon(context,emitter,type,rubbishCleanBean);

            if (!emitter.isDisposed()) {
                emitter.onNext(rubbishCleanBean);
                emitter.onComplete();
            }
        }
    }

    /**
     * Walks external storage for PUBLIC, or its "tencent" subfolder for WECHAT and QQ. The
     * listener keeps only regular files outside CACHE_DIR and adds each match to a group of the
     * bean. Each group it fetches by label must already exist in the bean, which searchRubbish
     * sets up per type; a missing group would make get return null.
     */
    private void searchCommon(Context context, ObservableEmitter<RubbishCleanBean> emitter, RubbishCleanBean.TYPE type, RubbishCleanBean rubbishCleanBean) {
        File rootFile = Environment.getExternalStorageDirectory();
        //搜索文件和文件夹
        final RubbishCleanBean.TYPE rubbishType = type;

        if (type.equals(RubbishCleanBean.TYPE.WECHAT) || type.equals(RubbishCleanBean.TYPE.QQ)) {
            rootFile = new File(rootFile.getAbsoluteFile() + File.separator+"tencent");
        }

        searchFilesAndFolders(rootFile, emitter, new RubbishCleanContract.OnSearchListener() {
            // A throttle clock for this listener alone, set when the listener is built just before
            // the walk; it is separate from beginScan in searchRubbish.
            long beginTime = System.currentTimeMillis();

            @Override
            public void onSearching(File file) {
                // Directories arrive here because searchFilesAndFolders reports them too. They are
                // dropped, as is every path under Android/data.
                if (!file.getAbsolutePath().contains(CACHE_DIR) && !file.isDirectory()) {
                    RubbishCleanBean.RubbishItem item = null;
                    String fileName = file.getName();
                    // Only the first matching rule makes an item, so a PUBLIC file named
                    // "Temp.log" becomes TEMP, not LOG. Name tests are case-sensitive substrings:
                    // "myTempData" and "TEMP1" match, but "tEmp" does not. ".log" counts only as a
                    // suffix, while "Log" or "LOG" count anywhere, so "Login.png" is filed as a
                    // log and "catalog.txt" is not.
                    if (type.equals(RubbishCleanBean.TYPE.PUBLIC)) {
                        if (fileName.contains(".com.taobao.dp")||file.getAbsolutePath().contains("360/sdk/persistence")) {
                            //广告垃圾
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.AD);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.AD.name).list.add(item);
                        }else if (fileName.contains("temp")||fileName.contains("Temp")||fileName.contains("TEMP")) {
                            //临时文件
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.TEMP);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.TEMP.name).list.add(item);
                        }else if (fileName.endsWith(".log")||fileName.contains("Log")||fileName.contains("LOG")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.LOG);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.LOG.name).list.add(item);
                        }
                    }else if (type.equals(RubbishCleanBean.TYPE.WECHAT)) {
                        if (file.getAbsolutePath().contains("tencent/MicroMsg/xlog")) {
                            //微信日志
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.WC_LOG);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.WC_LOG.name).list.add(item);
                        }else if (file.getAbsolutePath().contains("tencent/MicroMsg/sns_ad_landingpages")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.WC_AD);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.WC_AD.name).list.add(item);
                        }else if (file.getAbsolutePath().contains("tencent/MicroMsg/Download")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD.name).list.add(item);
                        }else if(file.getAbsolutePath().matches(".*tencent/MicroMsg/.*/image2/.*")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.WC_PIC);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.WC_PIC.name).list.add(item);
                        }
                    }else if (type.equals(RubbishCleanBean.TYPE.QQ)) {
                        // QQ files its media folders under the picture kind WC_PIC and its disk
                        // cache under CACHE, reusing kinds that the WECHAT scan also uses.
                        if (file.getAbsolutePath().contains("tencent/tassistant/cloudkit") || file.getAbsolutePath().contains("/tencent/mta") || file.getAbsolutePath().contains("/tencent/beacon")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.QQ_SOURCE);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.QQ_SOURCE.name).list.add(item);
                        }else if(file.getAbsolutePath().contains("tencent/msflogs")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.QQ_LOG);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.QQ_LOG.name).list.add(item);
                        }else if(file.getAbsolutePath().contains("tencent/MobileQQ/diskcache")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.CACHE);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.CACHE.name).list.add(item);
                        }else if(file.getAbsolutePath().contains("tencent/MobileQQ/thumb") || file.getAbsolutePath().contains("tencent/QQfile_recv/.thumbnails") || file.getAbsolutePath().contains("tencent/MobileQQ/photo") || file.getAbsolutePath().contains("tencent/MobileQQ/chatpic")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.WC_PIC);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.WC_PIC.name).list.add(item);
                        }
                    }

                    // Runs for both WECHAT and QQ after the type-specific rules, covering the
                    // tassistant folders that both types share.
                    if (type.equals(RubbishCleanBean.TYPE.QQ)||type.equals(RubbishCleanBean.TYPE.WECHAT)) {
                        if (file.getAbsolutePath().contains("tencent/tassistant/mediaCache")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.CACHE);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.CACHE.name).list.add(item);
                        }else if (file.getAbsolutePath().contains("tencent/tassistant/apk")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD_APK);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.WC_DOWNLOAD_APK.name).list.add(item);
                        }else if (file.getAbsolutePath().contains("tencent/tassistant/pic")) {
                            item = new RubbishCleanBean.RubbishItem(rubbishType, RubbishCleanBean.PUBLIC_TYPE.WC_PIC);
                            rubbishCleanBean.rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.WC_PIC.name).list.add(item);
                        }
                    }

                    // Files that match no rule leave item null and are not recorded. Each recorded
                    // item has already been added to its group before these fields are filled; it
                    // starts selected and is sized by the file's own length.
                    if (item != null) {
                        item.isCheck = true;
                        item.size = file.length();
                        item.name = file.getName();
                        item.path = file.getAbsolutePath();

                        // Uses the same 1000 ms throttle as the per-app pass, but checks it only
                        // when a file was recorded, so a long run of unmatched files sends no
                        // progress.
                        if (!emitter.isDisposed() && System.currentTimeMillis() - beginTime > 1000) {
                            beginTime = System.currentTimeMillis();
                            emitter.onNext(rubbishCleanBean);
                        }

                    }

                }

            }

            @Override
            public void onSearchFinish() {

            }
        });
    }

    /**
     * 搜索文件
     */
    private void searchFiles(File root,ObservableEmitter<RubbishCleanBean> emitter,RubbishCleanContract.OnSearchListener listener) {
        // Reports regular files only, depth first in listFiles order. Directories are descended
        // into but never passed to the listener, and this walk does not call onSearchFinish.
        if (!root.exists()) {
            return;
        }


        // listFiles returns null when root is not a directory or cannot be read, which ends this
        // branch of the walk.
        File[] files = root.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            // Checked before each entry at every depth, so disposing the emitter unwinds the whole
            // recursion without visiting more entries.
            if (emitter.isDisposed())
                break;
            // Anything that is not a regular file is treated as a folder and recursed into; a
            // non-directory there stops at the null check above.
            if (file.isFile()) {
                listener.onSearching(file);
            }else {
                searchFiles(file,emitter,listener);
            }
        }
    }

    /**
     * 搜索文件和文件夹
     */
    private void searchFilesAndFolders(File root,ObservableEmitter<RubbishCleanBean> emitter,RubbishCleanContract.OnSearchListener listener) {
        // Walks like searchFiles, except that each folder is reported to the listener before its
        // contents, so the listener has to filter out directories itself.
        if (!root.exists()) {
            return;
        }

        File[] files = root.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            if (emitter.isDisposed())
                break;
            if (file.isFile()) {
                listener.onSearching(file);
            }else {
                listener.onSearching(file);
                searchFilesAndFolders(file,emitter,listener);
            }
        }
    }


}
