/*
 * Holds what the download screen needs from one load: every task, the same tasks split by status,
 * the featured apps and the update entries; the model fills it and the activity reads allTask and
 * featuredAppList.
 */
package cn.com.melneria.appcenter.module.download.manager;

import cn.com.melneria.appcenter.module.download.core.StatusBean;
import cn.com.melneria.appcenter.module.recommend.RecommendHomeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:下载管理数据总线bean
 */
public class DownloadManagerBean {

    /**
     * Sorted by creation time in the model; the status lists below hold the same StatusBean
     * objects.
     */
    public ArrayList<StatusBean> allTask = new ArrayList<>();
    public ArrayList<StatusBean> readyAsyncTasks = new ArrayList<>();//等待任务
    public ArrayList<StatusBean> pauseAsyncTasks = new ArrayList<>();//暂停任务
    public ArrayList<StatusBean> runningAsyncTasks = new ArrayList<>();//正在运行任务
    public ArrayList<StatusBean> finishingTasks = new ArrayList<>();//下载完成任务
    public ArrayList<StatusBean> installedTasks = new ArrayList<>();//安装完成任务
    public List<RecommendHomeBean.FeaturedRecommendBean> featuredAppList=new ArrayList<>();//精选推荐
    public ArrayList<StatusBean> upgraddAppList=new ArrayList<>();//应用更新数据

}
