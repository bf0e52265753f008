package cn.com.melneria.appcenter.module.clean.rubbishclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.StringUtils;
import cn.com.melneria.appcenter.module.download.AppTest;

/** On a tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "w360dp-h1200dp")
public class RubbishCleanActivityTest extends AppTest {

    @Test
    public void findsPublicJunkCleansTheSelectedFilesAndReportsTheirSize() throws Exception {
        PackageInfo notes = packageInfo("com.example.store.notes", 1, "1.0");
        shadowOf(app.getPackageManager()).installPackage(notes);
        File cache = junk("Android/data/com.example.store.notes/cache/img.dat", 3000).getParentFile().getParentFile();
        File ad = junk("Download/.com.taobao.dp.stat", 100);
        File temp = junk("tmp/upload_temp.dat", 2000);
        File kept = junk("logs/keep_temp.bin", 700);
        File log = junk("logs/crashLog.txt", 1500);
        File photo = junk("Pictures/photo.jpg", 5000);
        long cleaned = cache.length() + 3000 + 100 + 2000 + 1500;

        RubbishCleanActivity clean = open(RubbishCleanBean.TYPE.PUBLIC);
        assertEquals("垃圾清理", text(clean, R.id.top_title));
        TextView submit = clean.findViewById(R.id.rubbish_submit);
        waitFor(() -> submit.getText().toString().equals("一键清理(" + StringUtils.formatSize(cleaned + 700) + ")"));

        RecyclerView list = clean.findViewById(R.id.pkg_recycler);
        tap(row(list, "临时文件"));
        row(list, "keep_temp.bin").findViewById(R.id.cb_check).performClick();
        assertEquals("一键清理(" + StringUtils.formatSize(cleaned) + ")", submit.getText().toString());
        tap(submit);
        waitFor(() -> text(clean, R.id.rubbish_msg_detail).equals("成功清理" + StringUtils.formatSize(cleaned) + "垃圾"));
        assertFalse(cache.exists() || ad.exists() || temp.exists() || log.exists());
        assertTrue(kept.exists() && photo.exists());
    }

    @Test
    public void weChatAndQqCleanersFindTheirJunkUnderTencent() throws Exception {
        long weChat = junk("tencent/MicroMsg/xlog/run.xlog", 400).length()
                + junk("tencent/MicroMsg/Download/recv.doc", 1200).length()
                + junk("tencent/MicroMsg/3f2a/image2/ab/pic.jpg", 2500).length();
        long qq = junk("tencent/msflogs/q.log", 800).length() + junk("tencent/MobileQQ/diskcache/d.bin", 1600).length();

        RubbishCleanActivity weChatClean = open(RubbishCleanBean.TYPE.WECHAT);
        assertEquals("微信清理", text(weChatClean, R.id.top_title));
        waitFor(() -> text(weChatClean, R.id.rubbish_submit).equals("一键清理(" + StringUtils.formatSize(weChat) + ")"));
        RubbishCleanActivity qqClean = open(RubbishCleanBean.TYPE.QQ);
        assertEquals("QQ清理", text(qqClean, R.id.top_title));
        waitFor(() -> text(qqClean, R.id.rubbish_submit).equals("一键清理(" + StringUtils.formatSize(qq) + ")"));
    }

    @Test
    public void aFileThatCannotBeDeletedLeavesTheRestCleanedAndCounted() throws Exception {
        File ad = junk("Download/.com.taobao.dp.stat", 100);
        File log = junk("logs/crashLog.txt", 1500);
        RubbishCleanActivity clean = open(RubbishCleanBean.TYPE.PUBLIC);
        TextView submit = clean.findViewById(R.id.rubbish_submit);
        waitFor(submit::isShown);
        // a junk file the app may not delete (here one of /proc), met before the log file
        RubbishCleanBean.RubbishItem locked = new RubbishCleanBean.RubbishItem(RubbishCleanBean.TYPE.PUBLIC, RubbishCleanBean.PUBLIC_TYPE.TEMP);
        locked.path = "/proc/self/status";
        locked.name = "status";
        locked.size = 10;
        locked.isCheck = true;
        ((RubbishCleanAdapter) ((RecyclerView) clean.findViewById(R.id.pkg_recycler)).getAdapter()).getRubbishCleanBean()
                .rubbishList.get(RubbishCleanBean.PUBLIC_TYPE.TEMP.name).list.add(locked);
        tap(submit);
        waitFor(() -> text(clean, R.id.rubbish_msg_detail).startsWith("成功清理"));
        assertEquals("成功清理" + StringUtils.formatSize(100 + 1500) + "垃圾", text(clean, R.id.rubbish_msg_detail));
        assertFalse(ad.exists() || log.exists());
    }

    private RubbishCleanActivity open(RubbishCleanBean.TYPE type) {
        Intent intent = new Intent(app, RubbishCleanActivity.class).putExtra("type", type.name);
        return Robolectric.buildActivity(RubbishCleanActivity.class, intent).setup().get();
    }

    private static File junk(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** The row (a list header or a file) showing this text, once laid out. */
    private static View row(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.clean_tab_title) != null ? row.findViewById(R.id.clean_tab_title) : row.findViewById(R.id.tv_pkg_name);
            if (label.getText().toString().equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(RubbishCleanActivity clean, int id) {
        return ((TextView) clean.findViewById(id)).getText().toString();
    }
}
