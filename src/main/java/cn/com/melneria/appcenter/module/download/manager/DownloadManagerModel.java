/*
 * Builds a new DownloadManagerBean on each call: it reads every download status, sorts the tasks
 * oldest first by creation time, copies them into per-status lists and attaches the featured apps
 * stored in preferences.
 */
package cn.com.melneria.appcenter.module.download.manager;

import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.download.core.DownLoadStatusUtil;
import cn.com.melneria.appcenter.module.download.core.StatusBean;

import java.util.Collections;

public class DownloadManagerModel implements DownloadManagerContract.Model {

    @Override
    public DownloadManagerBean getDownloadManagerBean() {
        DownloadManagerBean downloadManagerBean=new DownloadManagerBean();
        downloadManagerBean.allTask=DownLoadStatusUtil.getInstance().getAllDownloadStatus();
        // Long.compare avoids the overflow that subtracting two times could cause; ascending order
        // puts a task created at 100 before one created at 200.
        Collections.sort(downloadManagerBean.allTask, (statusBean, t1) -> Long.compare(statusBean.downloadInfo.getCreateTime(), t1.downloadInfo.getCreateTime()));
        for(StatusBean statusBean:downloadManagerBean.allTask){
            // Tasks with any status not named here stay only in allTask.
            switch (statusBean.status){
                case RUNNING:
                    downloadManagerBean.runningAsyncTasks.add(statusBean);
                    break;
                case PENDING:
                    downloadManagerBean.readyAsyncTasks.add(statusBean);
                    break;
                case PAUSE_MANUAL:
                case PAUSE:
                    downloadManagerBean.pauseAsyncTasks.add(statusBean);
                    break;
                case COMPLETE:
                    downloadManagerBean.finishingTasks.add(statusBean);
                    break;
                case INSTALLED:
                    downloadManagerBean.installedTasks.add(statusBean);
                    break;
            }
        }
        downloadManagerBean.featuredAppList= PreferencesUtils.getFeaturedJson();
        // upgraddAppList is left empty by this method.
        return downloadManagerBean;
    }

}
