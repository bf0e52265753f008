/*
 * Shows an editor for sharing text and an optional picture to Tencent or Sina Weibo, then posts it
 * and reports the outcome through a listener. initView reads the share content and platform from
 * the launching Intent, then works out the character budget. It fills the editor and loads the
 * thumbnail, either from a local path or from a cached or downloaded web image. On send, submit
 * checks its preconditions and runs sendToPlatform on a background thread. The result comes back
 * through the doresult Handler, which calls the static shareListener and closes the screen.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsHttpUtil;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MFSnsUploadActivity:微博分享页面
 */

public class MFSnsUploadActivity extends Activity {

	/**
	 * Static, so one listener is shared by every instance and stays set after this screen closes;
	 * every call site checks it for null first.
	 */
	private static MFSnsShareListener shareListener; // 微博分享回调
	private LinearLayout topLayout; // 顶层灰色背景
	private FrameLayout cancleLayout; // 返回按钮
	private EditText contentEditText = null; // 分享正文输入框
	private TextView tittleView; // 标题
	private TextView submit; // 发送按钮
	private TextView countTextView = null; // 字数统计
	private ImageView shareImage;
	private ProgressBar weiboShareProgressBar = null; // 发送时的转轮

	/**
	 * Written by the send thread and handed to the UI thread as the message object.
	 */
	private String shareResult;

	private MFSnsShareContent contentMessage; // 分享的数据类型
	/**
	 * Set only when the image address starts with "http"; while it is true and imageDownDone is
	 * false, submit refuses to send.
	 */
	private boolean isHttpImage = false; // 是否包含网络图片
	private boolean imageDownDone = false;

	private int platform; // 分享平台
	/**
	 * Upper limit for the counted length of the typed text; initView lowers it by the length of
	 * the hidden text appended on send.
	 */
	private int contentlength = 120; // 限制的长度

	/**
	 * setShareListener:分享结果监听器
	 * 
	 * @param shareListener 回调接口
	 */
	public static void setShareListener(MFSnsShareListener shareListener) {
		MFSnsUploadActivity.shareListener = shareListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏Title
		setContentView(MFSnsConfig.getIdByReflection(this, "layout",
				"velrelin_weibo_share_activity")); // 加载布局
		initView(); // 初始化布局参数
	}

	/**
	 * initView:初始化布局参数
	 */
	private void initView() {

		contentMessage = (MFSnsShareContent) getIntent().getSerializableExtra(
				"content"); // 获取分享数据
		// When the extra is missing, -1 matches neither platform constant, so the Sina title is
		// shown and the send thread posts no request.
		platform = getIntent().getIntExtra("platform", -1); // 获取分享平台

		// The typed text's budget is 120 minus the counted length of the hidden text, because the
		// send appends hidden text to what the user typed. For example, hidden text counting 20
		// leaves 100. When sharing to Tencent, the Tencent-specific hidden text takes priority
		// over the general one when both are set.
		if (contentMessage != null && platform == MFSnsService.PLATFORM_QQ_WEIBO
				&& contentMessage.getQqWeiboHideContent() != null
				&& !contentMessage.getQqWeiboHideContent().equals("")) // 字数限制，减去隐藏内容的长度
			contentlength = contentlength
					- MFSnsUtil
							.lengthOfQuanJiao(((replaceHttpAddress(contentMessage
									.getQqWeiboHideContent()))));
		else if (contentMessage != null && contentMessage.getHideContent() != null
				&& !contentMessage.getHideContent().equals(""))
			contentlength = contentlength
					- MFSnsUtil
							.lengthOfQuanJiao(((replaceHttpAddress(contentMessage
									.getHideContent()))));

		tittleView = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_title")); // 标题
		// PLATFORM_QQ_WEIBO shows the Tencent title. Any other value, including the missing-extra
		// default of -1, shows the Sina title.
		if (platform == MFSnsService.PLATFORM_QQ_WEIBO) {
			tittleView.setText("腾讯微博");
		} else {
			tittleView.setText("新浪微博");
		}

		topLayout = (LinearLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_top_trans_layout"));
		submit = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_weibo_share_activity_submit")); // 发送按钮
		cancleLayout = (FrameLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_back_layout")); // 返回按钮
		shareImage = (ImageView) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_share_image"));
		contentEditText = (EditText) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_weibo_share_activity_content")); // 分享内容
		weiboShareProgressBar = (ProgressBar) findViewById(MFSnsConfig.getIdByReflection(
				this, "id", "velrelin_weibo_share_refresh_loadprogress")); // 转轮

		// Prefills the editor with the share text; the user may edit it before sending.
		contentEditText.setText(contentMessage.getContent());

		if (contentMessage.getImage() != null
				&& !"".equals(contentMessage.getImage()))
			setImage(contentMessage.getImage());

		countTextView = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_weibo_share_count"));

		// Only afterTextChanged does work, recounting once per finished edit.
		contentEditText.addTextChangedListener(new TextWatcher() { // 内容框字数监听事件

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						updateTextMum();
					}
				});
		// Counts once up front so the label is right before any typing.
		updateTextMum();
		submit.setOnClickListener(listener);
		topLayout.setOnClickListener(listener);
		cancleLayout.setOnClickListener(listener);

	}

	/**
	 * updateTextMum:更新字数统计
	 */
	private void updateTextMum() {
		int width = MFSnsUtil.lengthOfQuanJiao(replaceHttpAddress(contentEditText.getText().toString())); // 获取输入框的全角半角总长度
		// Links are swapped for a placeholder before counting, as in submit. For example, with a
		// budget of 100 and a counted width of 105, this shows "exceeded 5" in red; at 95 it shows
		// "5 left" in grey.
		if ((contentlength - width) < 0) { // 如果超出总字数
			countTextView.setText("已超过" + (width - contentlength) + "字");
			countTextView.setTextColor(Color.parseColor("#CF1111"));

		} else {
			countTextView.setText("还可以输入" + (contentlength - width) + "字");
			countTextView.setTextColor(Color.parseColor("#B3B3B3"));
		}
	}

	/**
	 * submit:提交点击事件
	 */
	private void submit() {

		// The checks run in this order and each one stops the send with a toast: network, pending
		// image download, empty or whitespace-only text, over-length text, then a missing Tencent
		// user.
		if (!MFSnsHttpUtil.isNetworkAvailable(this)) { // 检查网络连接状态
			showToast("没有找到可用网络");
			return;
		}

		if (isHttpImage && !imageDownDone) {
			showToast("图片尚未下载完成，请稍等");
			return;
		}

		String content = contentEditText.getText().toString();
		if (content == null || "".equals(content.trim())) {
			showToast("内容不能为空");
			return;
		}
		// Uses the same link substitution and width count as updateTextMum, so the send is blocked
		// exactly when the label shows an overflow.
		if (MFSnsUtil.lengthOfQuanJiao(replaceHttpAddress(content)) > contentlength) {
			showToast("字数超过限制");
			return;
		}
		// Only the Tencent path checks for a bound user here.
		if (platform == MFSnsService.PLATFORM_QQ_WEIBO && MFSnsUtil.getOpenUser(this, platform) == null) {
			showToast("分享失败！您未开通腾讯微博！");
			return;
		}

		// The button stays disabled until doresult re-enables it, so a second tap cannot start a
		// parallel send. Each submit wraps the sendThread field in a fresh Thread, so it can run
		// again after a failed attempt.
		weiboShareProgressBar.setVisibility(View.VISIBLE);
		submit.setEnabled(false);
		new Thread(sendThread).start();
	}

	/**
	 * replaceHttpAddress:将分享内容中的链接替换为字符串
	 * 
	 * @param content 分享内容
	 * 
	 * @return 处理后的结果
	 */
	public String replaceHttpAddress(String content) {
		if (content == null || content.equals(""))
			return content;
		// Matches an optional scheme or "www", then a lazy run of characters that are neither
		// whitespace nor in the common CJK ideograph range, then one of the listed domain endings
		// and the rest of that run. Text such as "see example.com/a" matches from "example" to the
		// end.
		Pattern httpPattern = Pattern
				.compile("(http://|ftp://|https://|www){0,1}[^一-龥\\s]*?\\.(com|net|cn|me|tw|fr)[^一-龥\\s]*");
		Matcher matcher = httpPattern.matcher(content);
		// Every link is replaced by the same fixed string, so a link counts as that string's
		// length no matter how long the address is.
		return matcher.replaceAll("此处一个长度十一的占位");
	}

	/**
	 * sendThread:发送方法封装线程
	 */
	private Thread sendThread = new Thread(new Runnable() {

		@Override
		public void run() {
			// Only PLATFORM_QQ_WEIBO and PLATFORM_SINA_WEIBO are sent. Any other value posts
			// whatever shareResult already holds.
			if (platform == MFSnsService.PLATFORM_QQ_WEIBO) {
				shareResult = sendToPlatform(MFSnsService.PLATFORM_QQ_WEIBO); // 调用腾讯发送方法
			} else if (platform == MFSnsService.PLATFORM_SINA_WEIBO) {
				shareResult = sendToPlatform(MFSnsService.PLATFORM_SINA_WEIBO); // 调用新浪发送方法
			}
			// The Handler was created with the activity on the main thread, so handleMessage runs
			// on the UI thread and may touch views.
			Message msg = new Message();
			msg.obj = shareResult;
			doresult.sendMessage(msg);

		}
	});

	/**
	 * doresult:结果处理handler
	 */
	private Handler doresult = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the spinner and re-enables the button before any listener callback.
			weiboShareProgressBar.setVisibility(View.GONE);
			submit.setEnabled(true);
			String value = (String) msg.obj;
			if (shareListener != null) {
				// On success, the platform-specific callback comes first: Sina for the Sina
				// constant, and Tencent for any other value. onSucceeded follows, and the screen
				// closes.
				if (value.equals("mf_share_success")) { // 分享成功
					if (platform == MFSnsService.PLATFORM_SINA_WEIBO) {
						shareListener.onSinaSucceeded(MFSnsUploadActivity.this); // 新浪分享成功回调
					} else {
						shareListener.onTencentWeiBoSucceeded(MFSnsUploadActivity.this); // 腾讯分享成功回调
					}
					shareListener.onSucceeded(MFSnsUploadActivity.this); // 成功回调
					back(true);
				} else { // 分享失败回调
					// Any result other than the success code closes the screen through
					// back(false), which reports it to the listener as a cancel.
					back(false);
				}
			}
		}
	};

	/**
	 * sendToPlatform:发送到对应平台
	 * 
	 * @param platform 分享平台
	 * 
	 * @return 发送结果
	 */
	private String sendToPlatform(int platform) {
		MFSnsUser user = MFSnsUtil.getOpenUser(this, platform); // 对应平台openIDuser
		String result = null;
		String content = contentEditText.getText() == null ? "" : contentEditText.getText().toString(); // 获取分享内容

		// Uses the same rule as the budget in initView: non-empty Tencent hidden text wins on
		// Tencent, otherwise the general hidden text, otherwise an empty string. The posted text
		// is always typed text plus hidden text.
		String hiddenContent = (platform == MFSnsService.PLATFORM_QQ_WEIBO && contentMessage.getQqWeiboHideContent() != null && !contentMessage.getQqWeiboHideContent().equals("")) ? contentMessage.getQqWeiboHideContent() : (contentMessage.getHideContent() == null ? "" : contentMessage.getHideContent()); // 返回隐藏内容
		String imagePath = contentMessage.getImage() == null ? "" : contentMessage.getImage(); // 返回图片地址
		String title = contentMessage.getTitle() == null ? "" : contentMessage.getTitle(); // 返回标题
		String url = contentMessage.getUrl() == null ? "" : contentMessage.getUrl(); // 返回分享链接

		if (platform == MFSnsService.PLATFORM_SINA_WEIBO) { // 向新浪平台发送
			if (contentMessage.getImage() != null && !"".equals(contentMessage.getImage())) { // contentMessage存在图片
				File image;
				// A web image is sent from the local cache file that setImage or DownloadTask
				// filled. A local image is sent from its own path.
				if (isHttpImage) // 如果分享图片为网络图片
					image = new File(MFSnsUtil.getCachUrl(this)); // 图片文件为下载到本地的图片
				else
					// 如果分享图片为本地图片
					image = new File(contentMessage.getImage());// 图片文件为本地存放的图片
				// Sends with a picture. Without an image, upload is used instead and gets
				// imagePath, which is then an empty string.
				result = MFSnsUtil.uploadWithPic(platform, content
						+ hiddenContent, user.getAccessToken(),
						user.getOpenId(), image); // 调用uploadWithPic方法发送
			} else { // contentMessage不存在图片
				result = MFSnsUtil.upload(platform, content + hiddenContent,
						imagePath, user.getAccessToken(), user.getOpenId());// 调用upload发送方法，不带图片
			}
		} else if (platform == MFSnsService.PLATFORM_QQ_WEIBO) { // 向腾讯平台发送
			if (contentMessage.getImage() != null && !"".equals(contentMessage.getImage())) { // contentMessage存在图片
				File image;
				if (isHttpImage) // 如果分享图片为网络图片
					image = new File(MFSnsUtil.getCachUrl(this)); // 图片文件为下载到本地的图片
				else
					// 如果分享图片为本地图片
					image = new File(contentMessage.getImage()); // 图片文件为本地存放的图片
				result = MFSnsUtil.uploadWithPic(platform, content
						+ hiddenContent, user.getAccessToken(),
						user.getOpenId(), image); // 调用uploadWithPic方法发送
			} else { // contentMessage不存在图片
				result = MFSnsUtil.upload(platform, content + hiddenContent,
						imagePath, user.getAccessToken(), user.getOpenId()); // 调用upload发送方法，不带图片
			}
		}
		return result;
	}

	/**
	 * setImage:设置分享图片
	 * 
	 * @param imageString 图片地址
	 */
	private void setImage(String imageString) {
		// A "startsWith(\"http\")" check covers both http and https addresses.
		if (imageString.startsWith("http")) { // 图片地址前缀为Http或Https
			isHttpImage = true;
			// Uses a cached copy at once if there is one; otherwise it downloads in the background
			// and submit waits for imageDownDone.
			if (!MFSnsUtil.getCach(this, imageString)) { // 该图片未被缓存
				new DownloadTask().execute(imageString); // 开启下载任务
			} else {
				imageDownDone = true;
				String imagePath = MFSnsUtil.getCachUrl(this); // 获取图片的缓存地址
				viewSetImage(imagePath, shareImage); // 更新缩略图
			}
		} else { // 图片为本地地址
			imageDownDone = true;
			viewSetImage(imageString, shareImage);
		}
	}

	/**
	 * Saves the image to the cache off the UI thread and reports whether the cache now holds it.
	 * onPostExecute runs on the UI thread.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			if (params != null && params[0] != null && !params[0].isEmpty()) {
				MFSnsUtil.saveImage(MFSnsUploadActivity.this, params[0]);
				// The result comes from checking the cache again after saving, not from saveImage
				// itself.
				return MFSnsUtil.getCach(MFSnsUploadActivity.this, params[0]);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure imageDownDone stays false and no thumbnail is set, so submit keeps
			// showing the "still downloading" toast.
			if (result) {
				imageDownDone = true;
				viewSetImage(MFSnsUtil.getCachUrl(MFSnsUploadActivity.this),
						shareImage);
			}
		}

	}

	/**
	 * viewSetImage:更新分享缩略图
	 * 
	 * @param imagePath 图片地址
	 * @param view 缩略图
	 */
	@SuppressWarnings("deprecation")
	private void viewSetImage(String imagePath, ImageView view) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// 设置图片不被缩放
		opt.inDensity = DisplayMetrics.DENSITY_HIGH;
		// The decoded bitmap is tagged as high density, and the drawable is given the screen's
		// density. The thumbnail is therefore drawn sized as a high-density source on this screen.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath, opt);
		BitmapDrawable bd = new BitmapDrawable(bmp);
		bd.setTargetDensity(getApplicationContext().getResources()
				.getDisplayMetrics());
		view.setImageDrawable(bd);
	}

	/**
	 * onResume:延时设置头部灰色背景
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Sets the translucent dark backdrop 100 ms after resuming instead of at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				topLayout.setBackgroundColor(Color.parseColor("#b0222222"));
			}
		}, 100);
		if (shareListener != null) {
			shareListener.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (shareListener != null) {
			shareListener.onPause(this);
		}
	}

	/**
	 * showToast:显示提示信息
	 * 
	 * @param alert
	 */
	private void showToast(String alert) {
		Toast.makeText(this, alert, Toast.LENGTH_SHORT).show();
	}

	/**
	 * back:点击返回或分享后调用
	 * 
	 * @param isSuccess
	 */
	private void back(boolean isSuccess) {
		// Clears the backdrop to fully transparent before finishing, so it is not visible during
		// the fade-out animation.
		topLayout.setBackgroundColor(Color.parseColor("#00222222"));
		closeSoftInput();
		finish();
		overridePendingTransition(0, MFSnsConfig.getIdByReflection(this, "anim",
				"bottom_fade_out"));
		// Every close that is not a success, whether back key, back button, backdrop tap or failed
		// send, reports the same cancel code.
		if (!isSuccess && shareListener != null) {
			shareListener.onFailed(this, "mf_share_weibo_cancel");
		}
	}

	private void closeSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the editor's window token to close the keyboard before the activity finishes.
		imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		back(false);
	}

	/**
	 * listener:注册点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// The send button is matched by looking up its resource id again. The other two views
			// are matched by their own getId values, and both close the screen as a cancel.
			if (vid == MFSnsConfig.getIdByReflection(MFSnsUploadActivity.this, "id", "velrelin_weibo_share_activity_submit")) { // 发送按钮点击事件
				submit();
			} else if (vid == cancleLayout.getId()) { // 返回按钮点击事件
				back(false);
			} else if (vid == topLayout.getId()) { // 背景灰色区点击事件
				back(false);
			}
		}
	};
}
