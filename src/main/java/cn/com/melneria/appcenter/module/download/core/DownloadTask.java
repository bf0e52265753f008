package cn.com.melneria.appcenter.module.download.core;

import android.text.TextUtils;

import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.module.download.AppInfoBean;
import cn.com.melneria.appcenter.module.download.core.info.DownloadBreakpoint;
import cn.com.melneria.appcenter.module.download.core.info.DownloadInfo;
import cn.com.melneria.appcenter.module.terminal.master.MasterTermianlModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个下载任务：在自己的线程里下载，按断点（HTTP Range）续传，进度存入数据库并通过
 * DownLoadStatusUtil 发出；完成交给 DownloadDispatcher.onComplete，失败时经调度器暂停。
 */
public class DownloadTask {
    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * 进度保存、发事件和计算速度的间隔
     */
    private static final long PROGRESS_INTERVAL = 1000;

    private final DownloadInfo downloadInfo;
    private volatile DownloadDispatcher.STATUS status = DownloadDispatcher.STATUS.NONE;
    private volatile boolean needWIFI = true;
    /**
     * 字节/秒
     */
    private volatile long speed;
    /**
     * 当前的下载线程；pause 把它置空，旧线程看到自己不再是当前线程就停下
     */
    private volatile Thread worker;

    public DownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public DownloadDispatcher.STATUS getStatus() {
        return status;
    }

    public void setStatus(DownloadDispatcher.STATUS status) {
        this.status = status;
        DownLoadStatusUtil.getInstance().postEvent(this);
    }

    public boolean isNeedWIFI() {
        return needWIFI;
    }

    public void setNeedWIFI(boolean needWIFI) {
        this.needWIFI = needWIFI;
    }

    public long getSpeed() {
        return speed;
    }

    public void start() {
        Thread thread = new Thread(this::download, "download-" + downloadInfo.getId());
        worker = thread;
        thread.start();
    }

    public void pause() {
        worker = null;
        speed = 0;
    }

    private boolean isCurrent() {
        return worker == Thread.currentThread();
    }

    private void download() {
        DownloadBreakpoint breakpoint = downloadInfo.getDownloadBreakpoint();
        HttpURLConnection connection = null;
        try {
            AppInfoBean app = downloadInfo.getAppInfoBean();
            // 只有名称、图标、大小的任务（从列表项建立）先取详情得到下载地址
            if (TextUtils.isEmpty(app.getDownLoadUrl())) {
                AppInfoBean detail = new MasterTermianlModel().getAppInfo(downloadInfo.getId());
                if (detail == null || TextUtils.isEmpty(detail.getDownLoadUrl())) {
                    throw new IOException("no download url for " + downloadInfo.getId());
                }
                app.setPackageName(detail.getPackageName());
                app.setVersionCode(detail.getVersionCode());
                app.setDownLoadUrl(detail.getDownLoadUrl());
                if (TextUtils.isEmpty(app.getAppName())) {
                    app.setAppName(detail.getAppName());
                }
                if (TextUtils.isEmpty(app.getLogo())) {
                    app.setLogo(detail.getLogo());
                }
                if (TextUtils.isEmpty(app.getSize())) {
                    app.setSize(detail.getSize());
                }
            }
            if (!isCurrent()) {
                return;
            }
            downloadInfo.setUrl(app.getDownLoadUrl());
            downloadInfo.setFileParent(Env.externalCacheDir.getAbsolutePath());
            downloadInfo.setFileName(app.getPackageName() + "_" + app.getVersionCode() + ".apk");
            downloadInfo.saveToDB();

            File file = new File(downloadInfo.getFileParent(), downloadInfo.getFileName());
            long offset = breakpoint.getCurrent_offset();
            if (!file.exists() || file.length() < offset) {
                offset = 0;
            }
            if (breakpoint.getContent_length() > 0 && offset == breakpoint.getContent_length()) {
                finish(offset);
                return;
            }

            connection = (HttpURLConnection) new URL(downloadInfo.getUrl()).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持续传，从头下载
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + downloadInfo.getUrl());
            }
            long length = connection.getContentLengthLong();
            breakpoint.setContent_length(length >= 0 ? offset + length : 0);
            breakpoint.setCurrent_offset(offset);
            breakpoint.saveToDB();

            try (InputStream input = connection.getInputStream();
                 RandomAccessFile output = new RandomAccessFile(file, "rw")) {
                output.setLength(offset);
                output.seek(offset);
                byte[] buffer = new byte[BUFFER_SIZE];
                long windowStart = System.currentTimeMillis();
                long windowBytes = 0;
                int read;
                while (isCurrent() && (read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    offset += read;
                    windowBytes += read;
                    breakpoint.setCurrent_offset(offset);
                    long now = System.currentTimeMillis();
                    if (now - windowStart >= PROGRESS_INTERVAL) {
                        speed = windowBytes * 1000 / (now - windowStart);
                        windowStart = now;
                        windowBytes = 0;
                        breakpoint.saveToDB();
                        DownLoadStatusUtil.getInstance().postEvent(this);
                    }
                }
            }
            breakpoint.saveToDB();
            if (!isCurrent()) {
                return;
            }
            if (breakpoint.getContent_length() <= 0) {
                breakpoint.setContent_length(offset);
            }
            if (offset != breakpoint.getContent_length()) {
                throw new IOException("incomplete download " + offset + "/" + breakpoint.getContent_length());
            }
            finish(offset);
        } catch (Exception e) {
            e.printStackTrace();
            speed = 0;
            breakpoint.saveToDB();
            if (isCurrent()) {
                DownloadDispatcher.getInstance().doAction(DownloadDispatcher.ACTION.PAUSE, new StatusBean(downloadInfo.getId()));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finish(long length) {
        speed = 0;
        downloadInfo.getDownloadBreakpoint().setCurrent_offset(length);
        downloadInfo.getDownloadBreakpoint().setContent_length(length);
        downloadInfo.getDownloadBreakpoint().saveToDB();
        DownloadDispatcher dispatcher = DownloadDispatcher.getInstance();
        synchronized (dispatcher) {
            if (isCurrent()) {
                worker = null;
                dispatcher.onComplete(this);
            }
        }
    }

    public static class Builder {
        private String appLogo;
        private String appName;
        private int id;
        private String size;

        public Builder setAppLogo(String appLogo) {
            this.appLogo = appLogo;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setID(int id) {
            this.id = id;
            return this;
        }

        public Builder setSize(String size) {
            this.size = size;
            return this;
        }

        public DownloadTask build() {
            DownloadInfo info = new DownloadInfo(id);
            info.getAppInfoBean().setLogo(appLogo);
            info.getAppInfoBean().setAppName(appName);
            info.getAppInfoBean().setSize(size);
            info.setCreateTime(System.currentTimeMillis());
            return new DownloadTask(info);
        }
    }
}
