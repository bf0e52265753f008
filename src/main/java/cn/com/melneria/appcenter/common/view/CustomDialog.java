/*
 * Shows three AlertDialog prompts: a version update prompt, a warning that a download will use
 * mobile data of a formatted size, and a delete confirmation. Each button tells the optional
 * CustomDialogClickListener which side was pressed and then dismisses the dialog; a null listener
 * only dismisses it.
 */
package cn.com.melneria.appcenter.common.view;

import android.app.AlertDialog;
import android.content.Context;

import cn.com.melneria.appcenter.common.utils.StringUtils;

public class CustomDialog {

    public static void showUpdateDialog(Context context, CustomDialogClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本更新");
        builder.setMessage("有最新版本，是否确认下载更新");
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
            if (listener != null) listener.onNegativeClick();
            dialogInterface.dismiss();
        });
        builder.setPositiveButton("更新", (dialogInterface, i) -> {
            if (listener != null) listener.onPositiveClick();
            dialogInterface.dismiss();
        });
        builder.create().show();
    }

    /**
     * Here the negative button means continue downloading now, and the positive button means wait
     * for Wi-Fi.
     */
    public static void showNoNetDownloadDialog(Context context, long size, CustomDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("下载提示");
        // size is passed to StringUtils.formatSize for display in the message.
        builder.setMessage("当前任务将耗费" + StringUtils.formatSize(size) + "流量，建议使用Wi-Fi智能下载");
        builder.setNegativeButton("继续下载", (d, which) -> {
            if (listener != null) listener.onNegativeClick();
            d.dismiss();
        });
        builder.setPositiveButton("Wi-Fi智能下载", ((dialogInterface, i) -> {
            if (listener != null) listener.onPositiveClick();
            dialogInterface.dismiss();
        }));
        builder.create().show();
    }

    /**
     * deleteFile is not read; the message and the callbacks are the same either way.
     */
    public static void showComfirmDeleteDialog(Context context, CustomDialogClickListener listener, boolean deleteFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否删除");
        builder.setMessage("删除任务将同时删除已下载的本地文件,确定删除?");
        builder.setNegativeButton("取消", (d, which) -> {
            if (listener != null) listener.onNegativeClick();
            d.dismiss();
        });
        builder.setPositiveButton("确定", ((dialogInterface, i) -> {
            if (listener != null) listener.onPositiveClick();
            dialogInterface.dismiss();
        }));
        builder.create().show();
    }

    /**
     * Every method has an empty default, so callers override only the buttons they care about;
     * onNeutralClick is never called by these dialogs.
     */
    public interface CustomDialogClickListener {
        default void onPositiveClick() {

        }

        default void onNegativeClick() {

        }

        default void onNeutralClick() {

        }
    }
}
