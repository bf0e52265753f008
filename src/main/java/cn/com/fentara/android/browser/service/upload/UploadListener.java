/*
 * Handler subclass that turns upload status messages into callbacks: the message code selects
 * onFail, onSuccess, onProgress or onTotal, and arg1 carries the number for the last two.
 */
package cn.com.fentara.android.browser.service.upload;

import android.os.Handler;
import android.os.Message;

/**
 * 上传信息 监听接口
 */
public abstract class UploadListener extends Handler {

	/**
	 * msg.what (0~3参数意义:0 参数缺失,1 网络异常,2 服务器异常,3 未登入)
	 */
	public abstract void onFail(int type);

	/**
	 * msg.what (5参数意义:发送进度)
	 */
	public abstract void onProgress(int pos);

	/**
	 * msg.what (6参数意义:总量)
	 */
	public abstract void onTotal(int len);

	/**
	 * 发送成功
	 */
	public abstract void onSuccess();

	/**
	 * The four failure codes are passed through unchanged to onFail, and any unlisted code is
	 * ignored. Callbacks run on the thread of the looper this handler is bound to.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION) {
			onFail(UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION);
		} else if (msg.what == UploadService.TYPE_SENDFAIL_NOT_LOGIN) {
			onFail(UploadService.TYPE_SENDFAIL_NOT_LOGIN);
		} else if (msg.what == UploadService.TYPE_SENDFAIL_PARAMETER_LACK) {
			onFail(UploadService.TYPE_SENDFAIL_PARAMETER_LACK);
		} else if (msg.what == UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION) {
			onFail(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
		} else if (msg.what == UploadService.TYPE_SENDSUCCESS) {
			onSuccess();
		} else if (msg.what == UploadService.TYPE_SENDING) {
			onProgress(msg.arg1);
		} else if (msg.what == UploadService.TYPE_SEND_START) {
			onTotal(msg.arg1);
		}
	}

}
