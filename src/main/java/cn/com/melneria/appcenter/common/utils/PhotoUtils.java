package cn.com.melneria.appcenter.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 头像：拍照、从相册选择、裁剪（结果都经 onActivityResult 返回）
 */
public class PhotoUtils {
    private static final int CROP_SIZE = 300;

    /**
     * @param out 照片保存位置（本应用 FileProvider 的 Uri）
     */
    public static void takePhoto(Activity activity, int requestCode, Uri out) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.setClipData(ClipData.newRawUri("", out));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪成正方形，写入 out（经本应用的 FileProvider 交给裁剪程序）。
     *
     * @param source 拍照的文件（isTake，本应用 FileProvider 的 Uri）或相册返回的 Uri；两者都是
     *               content Uri，读权限随 intent 转交，所以 isTake 不需另作处理
     */
    public static void cropImage(Activity activity, int requestCode, Uri source, File out, boolean isTake) {
        Uri outUri = FileProvider.getUriForFile(activity, PackageUtil.FILE_PROVIDER_AUTHORITY, out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // The grant flags cover the data Uri (the source) and the clip (the output).
        intent.setClipData(ClipData.newRawUri("", outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
