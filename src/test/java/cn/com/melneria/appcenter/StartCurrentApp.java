package cn.com.melneria.appcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.com.melneria.appcenter.module.launcher.LauncherActivity;
import cn.com.melneria.appcenter.module.main.MainActivity;
import stubs.server.StoreServer;

/**
 * The README's start command: {@code mvn test -Dtest=StartCurrentApp}. It starts the current app as
 * a user's first launch (with the store server from stubs/), follows the app's own navigation from
 * LauncherActivity to MainActivity, prints the texts of each screen and writes its screenshot to
 * target/screens/NN-name.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCurrentApp {
    private int screen;

    @BeforeClass
    public static void startServer() {
        StoreServer.ensureRunning();
    }

    @Test
    public void start() throws Exception {
        TestSupport.phoneMemory();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        show("consent", consent.getWindow().getDecorView());
        consent.findViewById(R.id.tv_agree).performClick();
        show("splash", launcher.getWindow().getDecorView());

        Activity guide = follow(launcher);
        show("guide", guide.getWindow().getDecorView());
        ViewPager pager = guide.findViewById(R.id.viewpager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
        }
        show("guide-last", guide.getWindow().getDecorView());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }

        Activity binding = follow(guide);
        GridView grid = binding.findViewById(R.id.gridview);
        TestSupport.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        show("binding", binding.getWindow().getDecorView());
        binding.findViewById(R.id.commit_btn).performClick();

        MainActivity main = (MainActivity) follow(binding);
        Dialog permission = ShadowDialog.getLatestDialog();
        if (permission instanceof AlertDialog && permission.isShowing()) {
            show("permission", permission.getWindow().getDecorView());
            ((AlertDialog) permission).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        ViewPager mainPager = main.findViewById(R.id.main_viewpager);
        for (int tab = 0; tab < tabs.length; tab++) {
            main.findViewById(tabs[tab]).performClick();
            int item = tab;
            TestSupport.until(() -> filled(mainPager.getChildAt(item)));
            show("tab" + (tab + 1), main.getWindow().getDecorView());
        }
        // what MainActivity asked the system for: the permissions, the download manager (downloads
        // of the picked apps and of the promoted one)
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("MainActivity started " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction()));
        }
    }

    /** Brings up the next screen the activity starts, as the system would. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) throws Exception {
        Intent next = TestSupport.nextStarted(from);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** A page is filled when its lists have rows (a page without lists counts as filled). */
    private static boolean filled(View view) {
        if (view instanceof RecyclerView) {
            return ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!filled(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return view != null;
    }

    private void show(String name, View root) throws Exception {
        // a moment (and the clock moving on) for the images on their way from the store
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        System.out.println("---- screen " + (screen + 1) + ": " + name);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(String.format("target/screens/%02d-%s.png", ++screen, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Prints the texts of the views that are on screen (pages scrolled away and closed menus are not). */
    public static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }
}
