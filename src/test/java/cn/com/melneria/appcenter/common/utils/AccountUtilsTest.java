package cn.com.melneria.appcenter.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.RxBus;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void accountRoundTripsUnderItsKeysAndLogOutClearsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Account account = new Account();
        account.setType(AccountUtils.PASSPORT);
        account.setUsername("storeuser");
        account.setPassword("Store1234");
        account.setSessionId("session-1");
        account.setDisplayName("商店用户");
        account.setUserId("20001");
        account.setPhotoUrl("https://upc.appstore.example/head/20001.jpg");
        account.setDescription("brief");
        account.setDefaults(1);
        account.setLevel("3");
        account.setMobile("13800000001");
        AccountUtils.saveAccount(app, account);

        JSONObject stored = new JSONObject(app.getSharedPreferences("account_pre", Context.MODE_PRIVATE).getString("account_key", null));
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> each = stored.keys(); each.hasNext(); ) {
            keys.add(each.next());
        }
        assertEquals("the password is not kept", new TreeSet<>(Arrays.asList("type", "username", "sessionId", "displayName", "userId",
                "photoUrl", "description", "loginTime", "defaults", "level", "mobile")), keys);
        Account back = AccountUtils.getLoginAccount(app);
        assertEquals(1, back.getType());
        assertEquals("storeuser", back.getUsername());
        assertEquals("session-1", back.getSessionId());
        assertEquals("商店用户", back.getDisplayName());
        assertEquals("20001", back.getUserId());
        assertEquals("https://upc.appstore.example/head/20001.jpg", back.getPhotoUrl());
        assertEquals("brief", back.getDescription());
        assertEquals(1, back.getDefaults());
        assertEquals("3", back.getLevel());
        assertEquals("13800000001", back.getMobile());
        assertTrue(AccountUtils.isLogin(app));

        account.setDisplayName("");
        AccountUtils.saveAccount(app, account);
        assertEquals("without a nickname the user name shows", "storeuser", AccountUtils.getUserName(app));

        TestObserver<LoginEvent> events = RxBus.get().toObservable(LoginEvent.class).test();
        AccountUtils.loginOut(app);
        assertNull(AccountUtils.getLoginAccount(app));
        assertFalse(AccountUtils.isLogin(app));
        assertFalse(events.values().get(0).isLogin);
        events.dispose();
    }
}
