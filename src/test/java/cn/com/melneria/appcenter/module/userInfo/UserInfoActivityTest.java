package cn.com.melneria.appcenter.module.userInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.module.login.AccountTestBase;
import cn.com.melneria.appcenter.module.login.PassportAPI;
import cn.com.melneria.appcenter.module.userInfo.nickname.NicknameActivity;
import cn.com.melneria.appcenter.module.userInfo.password.ModifyPasswordActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest extends AccountTestBase {

    /** FileProvider keeps the folders of the first test's sandbox; each test has new ones. */
    @Before
    public void forgetFileProviderFolders() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Picks a row of the photo dialog and returns what it asked the system for. */
    private static ShadowActivity.IntentForResult photoFrom(UserInfoActivity info, int row) {
        click(info, R.id.tv_photo);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(info).getNextStartedActivityForResult();
    }

    /** What the server holds for the signed-in user. */
    private static Account onServer(Activity activity) {
        return PassportAPI.getUserInfo(activity, AccountUtils.getLoginAccount(activity)).blockingFirst();
    }

    @Test
    public void photoFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("storeuser", "Store1234");
        UserInfoActivity info = start(UserInfoActivity.class);
        assertEquals("商店用户", ((TextView) info.findViewById(R.id.tv_user_nickname)).getText().toString());

        click(info, R.id.tv_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertNull("cancel asks for nothing", shadowOf(info).getNextStartedActivityForResult());

        ShadowActivity.IntentForResult camera = photoFrom(info, R.id.tv_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(info.fileUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(info.fileUri, shadowOf(info).getNextStartedActivityForResult().intent.getData());

        ShadowActivity.IntentForResult gallery = photoFrom(info, R.id.tv_open_gallery);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());

        // the crop app writes the square picture where it was told to
        byte[] photo = ("cropped avatar " + System.nanoTime()).getBytes("UTF-8");
        Files.write(new File(info.getExternalCacheDir(), "pictures/userAvatar.jpg").toPath(), photo);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast("头像上传成功!");
        String image = onServer(info).getPhotoUrl();
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void nicknameKeepsToLettersHanziAndDigitsAndReachesTheServer() {
        signIn("gamefan", "Game5678");
        UserInfoActivity info = start(UserInfoActivity.class);
        click(info, R.id.tv_nickname);
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        NicknameActivity nickname = start(NicknameActivity.class, asked.intent);
        EditText field = nickname.findViewById(R.id.edt_nickname);
        assertEquals("游戏迷", field.getText().toString());

        click(nickname, R.id.iv_clear);
        assertEquals(View.GONE, nickname.findViewById(R.id.iv_clear).getVisibility());
        click(nickname, R.id.tv_save);
        waitForToast("昵称不允许为空!");
        field.append(" ");
        field.append("玩 家");
        field.append("玩家|1");
        field.append("玩家_1");
        assertEquals("no spaces or signs", "", field.getText().toString());
        field.append("玩家2024abcdefghijklmn");
        assertEquals("玩家2024abcdefghij", field.getText().toString());

        click(nickname, R.id.tv_save);
        waitFor(nickname::isFinishing);
        shadowOf(info).receiveResult(asked.intent, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
        assertEquals("玩家2024abcdefghij", ((TextView) info.findViewById(R.id.tv_user_nickname)).getText().toString());
        assertEquals("玩家2024abcdefghij", onServer(info).getDisplayName());
    }

    @Test
    public void passwordChangedBySmsLogsOutAndClosesUserInfo() {
        signIn("changer", "Change135");
        UserInfoActivity info = start(UserInfoActivity.class);
        Account open = AccountUtils.getLoginAccount(info);
        open.setType(AccountUtils.TENCENT);
        AccountUtils.saveAccount(info, open);
        click(info, R.id.tv_password);
        waitForToast("该功能只对拥有太平洋通行证的用户适用。");
        open.setType(AccountUtils.PASSPORT);
        AccountUtils.saveAccount(info, open);

        click(info, R.id.tv_password);
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
        assertEquals("137****0005", ((TextView) modify.findViewById(R.id.edt_phone)).getText().toString());
        click(modify, R.id.tv_get_captcha);
        solveCaptcha();
        waitForToast("短信验证码发送成功");
        type(modify, R.id.edt_captcha, smsTo("13700000005"));
        type(modify, R.id.edt_password, "Changed246");
        type(modify, R.id.edt_confirm_password, "Changed247");
        click(modify, R.id.btn_confirm);
        waitForToast("2次密码输入不一致，请再次输入密码");
        type(modify, R.id.edt_confirm_password, "Changed246");
        click(modify, R.id.btn_confirm);

        waitFor(modify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertFalse(AccountUtils.isLogin(info));
        assertTrue("user info closes on log-out", info.isFinishing());
        assertEquals("20005", PassportAPI.pcLogin("changer", "Changed246", null).blockingFirst().getUserId());
    }
}
