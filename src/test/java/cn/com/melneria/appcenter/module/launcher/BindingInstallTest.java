package cn.com.melneria.appcenter.module.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.TestSupport;
import cn.com.melneria.appcenter.common.utils.HttpUtils;
import cn.com.melneria.appcenter.common.utils.PreferencesUtils;
import cn.com.melneria.appcenter.module.launcher.binding.BindingInstallActivity;
import cn.com.melneria.appcenter.module.launcher.binding.BindingInstallAdapter;
import cn.com.melneria.appcenter.module.main.MainActivity;
import stubs.server.StoreServer;

/** J5: the bundled-install picker on the store's BINDING_INSTALL_LIST. */
@RunWith(RobolectricTestRunner.class)
public class BindingInstallTest {
    /** The store's bundled apps (stubs/server/data/picks.json "binding", apps.json). */
    private static final String[] BUNDLED_PACKAGES = {"com.example.store.phonekeeper", "com.example.store.weather"};
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StoreServer.ensureRunning();
    }

    private BindingInstallActivity open() {
        BindingInstallActivity binding = Robolectric.buildActivity(BindingInstallActivity.class).setup().get();
        GridView grid = binding.findViewById(R.id.gridview);
        TestSupport.until(() -> grid.getChildCount() > 0 || ShadowToast.getLatestToast() != null);
        return binding;
    }

    private static String text(BindingInstallActivity binding, int id) {
        return ((TextView) binding.findViewById(id)).getText().toString();
    }

    private void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void allStartSelectedBundledStayCheckedAndCommitSendsTheChosenIds() {
        BindingInstallActivity binding = open();
        GridView grid = binding.findViewById(R.id.gridview);
        BindingInstallAdapter adapter = (BindingInstallAdapter) grid.getAdapter();
        int total = adapter.getCount();
        assertTrue(total > 2);
        assertEquals(total, adapter.getSelectedCount());
        assertEquals("将为你安装" + total + "个应用", text(binding, R.id.detail));
        assertEquals("选好了，安装", text(binding, R.id.commit_btn));
        // the bundled apps come first and are locked: no way to close or unselect them
        assertEquals(View.GONE, binding.findViewById(R.id.close).getVisibility());
        assertEquals(View.GONE, binding.findViewById(R.id.sel_all).getVisibility());
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        TestSupport.until(() -> true);
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.item_sel)).isChecked());
        assertEquals("将为你安装" + (total - 1) + "个应用", text(binding, R.id.detail));

        binding.findViewById(R.id.commit_btn).performClick();
        StringBuilder ids = new StringBuilder();
        for (int position = 0; position < total; position++) {
            if (position != 2) {
                ids.append(ids.length() > 0 ? ";" : "").append(adapter.getItem(position).getMasterId());
            }
        }
        Intent main = shadowOf(binding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ids.toString(), main.getStringExtra("ids"));
        assertFalse(PreferencesUtils.isFirstBinding());
        assertTrue(binding.isFinishing());
    }

    @Test
    public void withTheBundledAppsInstalledTheUserMayUnselectAllOrClose() {
        for (String packageName : BUNDLED_PACKAGES) {
            installPackage(packageName);
        }
        BindingInstallActivity binding = open();
        assertEquals(View.VISIBLE, binding.findViewById(R.id.close).getVisibility());
        binding.findViewById(R.id.sel_all).performClick();
        assertEquals("全选", text(binding, R.id.sel_all));
        assertEquals("进入", text(binding, R.id.commit_btn));
        assertEquals("将为你安装0个应用", text(binding, R.id.detail));
        binding.findViewById(R.id.sel_all).performClick();
        assertEquals("取消全选", text(binding, R.id.sel_all));
        binding.findViewById(R.id.sel_all).performClick();
        binding.findViewById(R.id.commit_btn).performClick();
        Intent main = shadowOf(binding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getExtras());

        PreferencesUtils.setIsFirstBinding(true);
        BindingInstallActivity again = open();
        again.findViewById(R.id.close).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferencesUtils.isFirstBinding());
    }

    @Test
    public void noOtherAppsInstalledStillGetsAListAndNoNetworkStillLeadsToMain() {
        // the app itself is the only package installed: make it a system one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        GridView grid = open().findViewById(R.id.gridview);
        assertTrue(grid.getAdapter().getCount() > 0);

        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            HttpUtils.init(app);
            BindingInstallActivity offline = open();
            assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
            offline.findViewById(R.id.commit_btn).performClick();
            Intent main = shadowOf(offline).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertNull(main.getExtras());
            assertFalse(PreferencesUtils.isFirstBinding());
        } finally {
            ProxySelector.setDefault(system);
            HttpUtils.init(app);
        }
    }
}
