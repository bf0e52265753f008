package cn.com.melneria.appcenter.module.clean.pkgclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.module.download.AppTest;

/** On a tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "w360dp-h1200dp")
public class PkgCleanActivityTest extends AppTest {

    @Test
    public void sortsTheApksOnStorageByInstalledStatusAndDeletesTheChosenOnes() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.store.guard", 259, "2.5.9"));
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.store.chat", 400, "4.0.0"));
        File installed = apk("Download/guard.apk", serverApk("com.example.store.guard", 259));
        File older = apk("Download/chat.apk", serverApk("com.example.store.chat", 346));
        File broken = apk("Download/broken.apk", new byte[500]);
        File notInstalled = apk("Download/filesend.apk", serverApk("com.example.store.filesend", 266));
        // a download still running in the app's own folder
        byte[] video = serverApk("com.example.store.video", 423);
        File partial = apk(downloadFile("com.example.store.video", 423).getPath(), Arrays.copyOf(video, 1000));

        PkgCleanActivity clean = Robolectric.buildActivity(PkgCleanActivity.class).setup().get();
        TextView submit = clean.findViewById(R.id.clean_submit);
        long chosen = installed.length() + older.length() + broken.length();
        waitFor(() -> submit.getText().toString().equals("一键清理(" + StringUtils.formatSize(chosen) + ")"));
        RecyclerView list = clean.findViewById(R.id.pkg_recycler);
        List<String> rows = rows(list);
        assertEquals(Set.of("安心卫士 已安装 true", "畅聊 已安装新版本 true", "broken.apk 安装包已损坏 true"), new HashSet<>(rows.subList(0, 3)));
        assertEquals(List.of("建议保留", "文件快传 未安装 false"), rows.subList(3, 5));

        list.getChildAt(rows.indexOf("broken.apk 安装包已损坏 true")).findViewById(R.id.cb_check).performClick();
        long deleted = installed.length() + older.length();
        assertEquals("一键清理(" + StringUtils.formatSize(deleted) + ")", submit.getText().toString());
        tap(submit);
        waitFor(() -> ((TextView) clean.findViewById(R.id.clean_msg_detail)).getText().toString()
                .equals("成功清理" + StringUtils.formatSize(deleted) + "垃圾"));
        assertFalse(installed.exists() || older.exists());
        assertTrue(broken.exists() && notInstalled.exists() && partial.exists());
    }

    private static File apk(String path, byte[] bytes) throws Exception {
        File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Each row on screen: a package (name, status, checked) or a section header. */
    private static List<String> rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.clean_tab_title) != null) {
                rows.add(((TextView) row.findViewById(R.id.clean_tab_title)).getText().toString());
            } else {
                rows.add(((TextView) row.findViewById(R.id.tv_pkg_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_status)).getText()
                        + " " + ((CheckBox) row.findViewById(R.id.cb_check)).isChecked());
            }
        }
        return rows;
    }
}
