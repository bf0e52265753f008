package cn.com.melneria.appcenter.module.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.module.download.core.info.DownloadInfo;
import cn.com.melneria.appcenter.module.download.manager.DownloadManagerActivity;

/**
 * The app starts with the download_info.db and the files an earlier run left: a row without its
 * app, a download cut off by the end of the process, one the user paused, and two finished ones
 * made 40 days apart.
 */
public class DownloadRestartTest extends AppTest {
    private static final int PARTIAL = 1000;
    private static AppInfoBean cut, paused, older, newer;
    private static byte[] cutBytes, pausedBytes;

    @BeforeClass
    public static void earlierRun() throws Exception {
        cut = appInfo(355002);
        paused = appInfo(355003);
        older = appInfo(355005);
        newer = appInfo(355006);
        cutBytes = serverApk(cut.getPackageName(), cut.getVersionCode());
        pausedBytes = serverApk(paused.getPackageName(), paused.getVersionCode());
        byte[] olderBytes = serverApk(older.getPackageName(), older.getVersionCode());
        byte[] newerBytes = serverApk(newer.getPackageName(), newer.getVersionCode());
        long now = System.currentTimeMillis();
        beforeStart = context -> {
            DownloadInfo broken = new DownloadInfo(1);
            broken.setAppInfoBean(null);
            broken.saveToDB();
            // the first PARTIAL bytes on disk are zeros, so a resume that fetched them again shows
            leave(context, cut, new byte[PARTIAL], cutBytes.length, 0, 2, now - 600_000);
            leave(context, paused, new byte[PARTIAL], pausedBytes.length, 1, 3999, now - 300_000);
            leave(context, older, olderBytes, olderBytes.length, 0, 4000, now - 40L * 24 * 3600 * 1000);
            leave(context, newer, newerBytes, newerBytes.length, 0, 4000, now);
        };
    }

    @AfterClass
    public static void noEarlierRun() {
        beforeStart = null;
    }

    private static void leave(Context context, AppInfoBean app, byte[] onDisk, long length, int manualPause, int queueIndex, long createTime) {
        DownloadInfo info = new DownloadInfo(app.getId());
        info.setAppInfoBean(app);
        info.setUrl(app.getDownLoadUrl());
        info.setFileParent(context.getExternalCacheDir().getAbsolutePath());
        info.setFileName(app.getPackageName() + "_" + app.getVersionCode() + ".apk");
        info.setManualPause(manualPause);
        info.setQueueIndex(queueIndex);
        info.setCreateTime(createTime);
        info.saveToDB();
        info.getDownloadBreakpoint().setCurrent_offset(onDisk.length);
        info.getDownloadBreakpoint().setContent_length(length);
        info.getDownloadBreakpoint().saveToDB();
        try {
            Files.write(new File(info.getFileParent(), info.getFileName()).toPath(), onDisk);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void cutOffAndPausedDownloadsResumeFromTheirOffsetWithRange() throws Exception {
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        LinearLayout downloading = manager.findViewById(R.id.download_item_layout);
        View pausedRow = downloading.findViewById(paused.getId());
        waitFor(() -> pausedRow.isShown() && historyTitles(manager).contains(cut.getAppName()));
        assertEquals("已暂停", ((TextView) pausedRow.findViewById(R.id.download_detail)).getText().toString());
        TextView resume = pausedRow.findViewById(R.id.iv_right);
        assertEquals("继续", resume.getText().toString());
        tap(resume);
        waitFor(() -> historyTitles(manager).contains(paused.getAppName()));

        for (AppInfoBean app : new AppInfoBean[]{cut, paused}) {
            byte[] saved = Files.readAllBytes(downloadFile(app.getPackageName(), app.getVersionCode()).toPath());
            byte[] served = app == cut ? cutBytes : pausedBytes;
            assertEquals(served.length, saved.length);
            assertArrayEquals(new byte[PARTIAL], Arrays.copyOf(saved, PARTIAL));
            assertArrayEquals(Arrays.copyOfRange(served, PARTIAL, served.length), Arrays.copyOfRange(saved, PARTIAL, saved.length));
        }
    }

    @Test
    public void theHistoryListsFinishedDownloadsInTheOrderTheyWereMade() {
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        waitFor(() -> historyTitles(manager).contains(newer.getAppName()));
        List<String> titles = historyTitles(manager);
        assertTrue(titles.toString(), titles.indexOf(older.getAppName()) < titles.indexOf(newer.getAppName()));
    }

    private static List<String> historyTitles(DownloadManagerActivity manager) {
        LinearLayout history = manager.findViewById(R.id.history_item_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            titles.add(((TextView) history.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
