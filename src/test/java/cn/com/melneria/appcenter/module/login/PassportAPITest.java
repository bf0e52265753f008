package cn.com.melneria.appcenter.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PassportAPITest extends AccountTestBase {

    /** MainPresenter logs out when the session ends within ten days of now. */
    @Test
    public void sessionCheckAnswersWhenTheSessionEnds() {
        String session = signIn("storeuser", "Store1234").getSessionId();
        long expiry = PassportAPI.checkSession(session).timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertTrue(expiry - System.currentTimeMillis() > TimeUnit.DAYS.toMillis(10));
        assertEquals(0L, (long) PassportAPI.checkSession("ended-session").timeout(10, TimeUnit.SECONDS).blockingFirst());
    }
}
