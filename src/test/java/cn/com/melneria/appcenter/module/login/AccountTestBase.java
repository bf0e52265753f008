package cn.com.melneria.appcenter.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.view.slider.SliderCaptchaDialog;
import stubs.server.StoreServer;

/**
 * What the account tests share: the store server, screens brought up the way the app starts them
 * (and destroyed after each test, so their RxBus subscribers end), typing, waiting on the app's
 * background work, and a user solving the slider captcha by looking at its two pictures.
 */
public abstract class AccountTestBase {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StoreServer.ensureRunning();
    }

    @After
    public void destroyScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The user leaves the screen and comes back to it. */
    protected void leaveAndReturn(Activity activity) {
        controller(activity).pause().stop().restart().start().resume();
    }

    /** The system destroys the finished screen. */
    protected void destroy(Activity activity) {
        controller(activity).pause().stop().destroy();
    }

    private ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** The next screen the app started, brought up as the system would; it must be of this type. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected static Intent nextStarted() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** How many toasts with this text were shown. */
    protected static int toasts(String text) {
        int count = 0;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (text.equals(ReflectionHelpers.getField(shadowOf(toast), "text"))) {
                count++;
            }
        }
        return count;
    }

    protected static void waitForToast(String text) {
        waitFor(() -> toasts(text) > 0);
    }

    /** Polls the condition, running the main looper in between, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Signs in through the app's passport calls, as the account page does, and keeps the account. */
    protected static Account signIn(String username, String password) {
        return PassportAPI.pcLogin(username, password, null)
                .flatMap(account -> PassportAPI.getUserInfo(RuntimeEnvironment.getApplication(), account))
                .blockingFirst();
    }

    /** A mobile number no user has yet. */
    protected static String newMobile() {
        return "137" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** The code the server texted to this mobile. */
    protected static String smsTo(String mobile) {
        waitFor(() -> StoreServer.smsCode(mobile) != null);
        return StoreServer.smsCode(mobile);
    }

    /**
     * Solves the slider captcha now showing: finds where the piece fits in the background (the hole
     * is the piece darkened by the server's shade), drags the slider there and lets go.
     */
    protected static void solveCaptcha() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SliderCaptchaDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        SeekBar seekBar = null;
        List<ImageView> images = new ArrayList<>();
        for (View view : views) {
            if (view instanceof SeekBar) {
                seekBar = (SeekBar) view;
            } else if (view instanceof ImageView) {
                images.add((ImageView) view);
            }
        }
        assertNotNull(seekBar);
        SeekBar bar = seekBar;
        waitFor(bar::isEnabled);
        Bitmap background = ((BitmapDrawable) images.get(0).getDrawable()).getBitmap();
        Bitmap piece = ((BitmapDrawable) images.get(1).getDrawable()).getBitmap();
        bar.setProgress(pieceOffset(background, piece));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> !dialog.isShowing());
    }

    private static int pieceOffset(Bitmap background, Bitmap piece) {
        int width = background.getWidth();
        int size = piece.getWidth();
        int[] back = new int[width * background.getHeight()];
        background.getPixels(back, 0, width, 0, 0, width, background.getHeight());
        int[] cut = new int[size * piece.getHeight()];
        piece.getPixels(cut, 0, size, 0, 0, size, piece.getHeight());
        int top = 0;
        while (cut[top * size + size / 2] >>> 24 == 0) {
            top++;
        }
        int best = 0;
        long bestError = Long.MAX_VALUE;
        for (int x = 0; x + size <= width; x++) {
            long error = 0;
            for (int j = 2; j < size - 2; j++) {
                for (int i = 2; i < size - 2; i++) {
                    int hole = back[(top + j) * width + x + i];
                    int original = cut[(top + j) * size + i];
                    for (int shift = 0; shift <= 16; shift += 8) {
                        error += Math.abs((hole >> shift & 0xff) - (original >> shift & 0xff) * 105 / 255);
                    }
                }
            }
            if (error < bestError) {
                bestError = error;
                best = x;
            }
        }
        return best;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
