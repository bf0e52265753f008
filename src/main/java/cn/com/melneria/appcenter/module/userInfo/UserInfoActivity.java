/*
 * Profile screen where a signed-in user sees their avatar and nickname and can bind a phone,
 * change the nickname or password, or replace the avatar. Replacing the avatar runs as a chain of
 * results: PhotoDialog picks camera or gallery, and a permission check may detour through a
 * rationale dialog and onRequestPermissionsResult. The camera then writes to fileUri or the
 * gallery returns a content uri, PhotoUtils crops into the cache file, and the crop result starts
 * the presenter's upload. Request codes tie each result to its next step, and the presenter
 * reports back through onShowInfo, onUploadSuccess and onUploadFail.
 */
package cn.com.melneria.appcenter.module.userInfo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.AccountUtils;
import cn.com.melneria.appcenter.common.utils.ImageLoadUtils;
import cn.com.melneria.appcenter.common.utils.IntentUtils;
import cn.com.melneria.appcenter.common.utils.PhotoUtils;
import cn.com.melneria.appcenter.common.view.LoadingView;
import cn.com.melneria.appcenter.module.bind.PhoneBindActivity;
import cn.com.melneria.appcenter.module.userInfo.nickname.NicknameActivity;
import cn.com.melneria.appcenter.module.userInfo.password.ModifyPasswordActivity;

import java.io.File;

public class UserInfoActivity extends BaseFragmentActivity<UserInfoPresenter> implements UserInfoContract.View {

    /**
     * Distinct codes let onActivityResult tell the flows apart; REQ_TAKE_PHOTO and
     * REQ_OPEN_GALLERY also serve as permission request codes, so onRequestPermissionsResult can
     * resume the same action.
     */
    private static final int REQ_NICKNAME = 201;
    private static final int REQ_TAKE_PHOTO = 202;
    private static final int REQ_OPEN_GALLERY = 203;
    private static final int REQ_CROP_IMAGE = 204;
    private static final int REQ_MODIFY_PASSWORD = 205;

    private ImageView mUserPhotoIv;
    private TextView mNicknameTv;
    private LoadingView mLoadView;

    /**
     * One name serves as both the camera's output and the crop's output inside the pictures cache
     * folder.
     */
    private String userAvatarName = "userAvatar.jpg";
    private File userAvatarFile;

    /**
     * Content uri for the avatar file, handed to the camera so it writes there; it is set only by
     * initFile.
     */
    public Uri fileUri;

    /**
     * Creates the presenter and attaches this view on the first call only.
     */
    @Override
    public <T> T getPresenter() {
        if (presenter == null) {
            presenter = new UserInfoPresenter();
            presenter.attachView(this);
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        initListener();
        // Account info loads before initFile because the avatar file and fileUri are needed only
        // once the user picks a photo.
        presenter.loadData();

        initFile();
    }

    private void initFile() {
        // mkdirs creates the pictures folder under the external cache on first use.
        userAvatarFile = new File(getExternalCacheDir(), "pictures");
        if (!userAvatarFile.exists()) {
            userAvatarFile.mkdirs();
        }
        // FileProvider requires this authority to match a provider declared for the app, otherwise
        // getUriForFile throws.
        fileUri = FileProvider.getUriForFile(this, "cn.com.melneria.appcenter.free", new File(userAvatarFile, userAvatarName));
    }

    private void initView() {
        mUserPhotoIv = findViewById(R.id.iv_user_photo);
        mNicknameTv = findViewById(R.id.tv_user_nickname);
        mLoadView = findViewById(R.id.loadingView);
    }

    private void initListener() {
        findViewById(R.id.iv_app_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_phone).setOnClickListener(v -> {
            Intent intent = new Intent(getCtx(), PhoneBindActivity.class);
            // With isForce false, phone binding opens as an optional step.
            intent.putExtra("isForce", false);
            IntentUtils.startActivity(getCtx(), intent);
        });
        findViewById(R.id.tv_nickname).setOnClickListener(v -> {
            startActivityForResult(new Intent(getCtx(), NicknameActivity.class), REQ_NICKNAME);
        });
        // Each click builds a new PhotoDialog whose callbacks are bound to this activity.
        findViewById(R.id.tv_photo).setOnClickListener(v -> new PhotoDialog(this, new PhotoDialog.OnPhotoListener() {
            @Override
            public void onTakePhoto() {
                // Taking a photo needs both camera and storage permissions; if either is missing,
                // a rationale dialog asks first and then requests both together under
                // REQ_TAKE_PHOTO.
                if (ActivityCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    new AlertDialog.Builder(UserInfoActivity.this)
                            .setTitle("\"太平洋下载\"需要获取以下权限为您提供更好的体验")
                            .setMessage("相机权限：保证您正常使用拍照功能。")
                            .setPositiveButton("确认", (dialog, which) -> ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_TAKE_PHOTO))
                            .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create().show();
                }
            }

            @Override
            public void onOpenGallery() {
                // The gallery needs only storage permission; when it is missing, a similar
                // rationale dialog requests it under REQ_OPEN_GALLERY.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(UserInfoActivity.this)
                            .setTitle("\"太平洋下载\"需要获取以下权限为您提供更好的体验")
                            .setMessage("存储权限：缓存图片和视频，降低流量消耗")
                            .setPositiveButton("确认", (dialog, which) -> ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_OPEN_GALLERY))
                            .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create().show();
                } else {
                    openGallery();
                }
            }
        }).show());
        findViewById(R.id.tv_password).setOnClickListener(v -> {
            // only passport accounts can change their password here
            if (AccountUtils.getLoginAccount(this).getType() != AccountUtils.PASSPORT) {
                ToastUtils.showShort(this, "该功能只对拥有太平洋通行证的用户适用。");
                return;
            }
            Intent intent = new Intent(this, ModifyPasswordActivity.class);
            // A successful password change finishes this activity, as handled in onActivityResult.
            startActivityForResult(intent, REQ_MODIFY_PASSWORD);
        });
    }

    final void takePhoto() {
        // The camera writes its capture into fileUri, so the result intent carries no image to
        // read.
        PhotoUtils.takePhoto(this, REQ_TAKE_PHOTO, fileUri);
    }

    final void openGallery() {
        PhotoUtils.openGallery(this, REQ_OPEN_GALLERY);
    }

    private void cropImage(boolean isTake, Uri uri) {
        // When isTake is true, the crop output overwrites the same file the camera wrote.
        File cropImageFile = new File(userAvatarFile, userAvatarName);
        PhotoUtils.cropImage(this, REQ_CROP_IMAGE, uri, cropImageFile, isTake);
    }

    @Override
    public void onShowInfo(String photoUrl, String nickname) {
        ImageLoadUtils.disPlay(photoUrl, mUserPhotoIv, ImageLoadUtils.getCircleConfig(getCtx()));
        mNicknameTv.setText(nickname);
    }

    @Override
    public void onUploadSuccess() {
        mLoadView.hide();
        ToastUtils.showShort(getCtx(), "头像上传成功!");
    }

    @Override
    public void onUploadFail(String message) {
        mLoadView.hide();
        ToastUtils.showShort(getCtx(), message);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Cancelled or failed results fall through and do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == REQ_NICKNAME && data != null) {
                String newNickname = data.getStringExtra("nickname");
                mNicknameTv.setText(newNickname);
            } else if (reqCode == REQ_TAKE_PHOTO) {
                // Camera results read the image back from fileUri, because the capture was written
                // there.
                cropImage(true, fileUri);
            } else if (reqCode == REQ_OPEN_GALLERY && data != null) {
                // Gallery results carry the picked image's uri in the intent data.
                cropImage(false, data.getData());
            } else if (reqCode == REQ_CROP_IMAGE) {
                mLoadView.show("正在上传");
                // Uploads the cropped file under form field "file"; the loading view stays until
                // the presenter reports success or failure.
                presenter.uploadImage("file", new File(userAvatarFile, userAvatarName));
            } else if (reqCode == REQ_MODIFY_PASSWORD) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission aborts, as does an empty result array from an
        // interrupted request.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        // Once every permission is granted, the request code picks which blocked action to run
        // again.
        if (requestCode == REQ_OPEN_GALLERY) {
            openGallery();
        } else if (requestCode == REQ_TAKE_PHOTO) {
            takePhoto();
        }
    }
}
