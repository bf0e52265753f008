/*
 * Screen for writing and posting a comment on an app, with appId, topicId and title read from the
 * launching intent. A text watcher keeps a remaining-count hint in step with the input and sets
 * isOverLimitCount, which postComment checks before it builds the request. The signed-in or
 * anonymous state lives in isAnonymous and the label and nickname views; tapping the label toggles
 * it, or opens the login screen when nobody is signed in. A successful post sets a result code and
 * closes the screen.
 */
package cn.com.fentara.android.browser.appdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.inforcenter.InforCenterFragment;
import cn.com.fentara.android.browser.inforcenter.LoginActivity;
import cn.com.fentara.android.browser.module.BaseFragmentActivity;
import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.ui.ResizeLayout;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：评论提交的界面 
 */
public class CommentWriteActivity extends BaseFragmentActivity {
	/**
	 * Its content is measured by lengthOfDoubleByte on every change, and postComment sends it as
	 * is.
	 */
	private EditText inputeEditText;/* 评论内容输入框 */
	private ResizeLayout rootLayout;
	private TextView countHintTextView;/* 提示剩余可以输入字数的文字 */
	private ForegroundColorSpan redSpan;
	private ForegroundColorSpan graySpan;
	private SpannableStringBuilder countHintText;
	private TextView postView;/* 发送按钮 */
	private ImageView backView;/* 返回按钮 */
	private TextView anonymousStateTextView;/* 标记是否匿名 */
	private TextView nickNameTextView;

	/**
	 * Chooses between the two posting modes in postComment: anonymous with an empty session
	 * cookie, or the account's username and session id.
	 */
	private boolean isAnonymous;/* 是否匿名 */
	/**
	 * Written only by afterTextChanged; postComment refuses to send while it is true.
	 */
	private boolean isOverLimitCount;/* 是否字数超出限制 */
	/**
	 * Only shown in the nickname view; the username posted in anonymous mode is a different fixed
	 * string.
	 */
	private String anonymousName = "Android客户端网友";
	private String appId;
	private String topicId;
	private String title;
	
	private static final String TOPIC_URL = "http://dl.portal.example/download/";
	/**
	 * Counted in lengthOfDoubleByte units, where an ASCII character is half a unit, so about 420
	 * ASCII characters or 210 multi-byte ones fit.
	 */
	private static final int TEXT_COUNT_LIMIT = 210;
	private static final int COUNT_HINT_COLOR_RED = Color.rgb(250, 114, 116);

	private static final int COUNT_HINT_COLOR_GRAY = Color.rgb(169, 169, 169);
	
	private static final String COMMENT_POST_URL = Interface.COMMENT_POST_URL;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_write_activity);
		Intent intent = getIntent();
		// Without extras, appId, topicId and title stay null.
		if(intent != null && intent.getExtras() != null){
			appId = intent.getExtras().getString("id");
			topicId = intent.getExtras().getString("topicId");
			title = intent.getExtras().getString("title");
				
		}
		initView();
	}

	/**
	 * 监听输入框内容变化的监听器
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// For example, 215 units gives -5, so the hint reads "已超出5个字" and posting is blocked
			// until the text is shortened.
			int remainCount = TEXT_COUNT_LIMIT
					- lengthOfDoubleByte(s.toString());
			if (remainCount >= 0) {
				countHintTextView.setText(createHintText(remainCount));
				isOverLimitCount = false;
			} else {
				countHintTextView.setText("已超出" + Math.abs(remainCount) + "个字");
				countHintTextView.setTextColor(COUNT_HINT_COLOR_RED);
				isOverLimitCount = true;
			}
		};

	};

	/**
	 * 点击监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(backView)) {
				onBackPressed();
			} else if (v.equals(postView)) {
				// Disabling the button before sending stops double taps from posting twice; the
				// empty, over-limit and failure paths turn it back on.
				postView.setClickable(false);
				postComment();
			} else if (v.equals(anonymousStateTextView)) {
				switchAnonymousState();
			}
		}
	};
	
	/**
	 * 初始化是要用的控件
	 */
	private void initView() {
		inputeEditText = (EditText) findViewById(R.id.et_comment);
		rootLayout = (ResizeLayout) findViewById(R.id.comment_root_layout);
		countHintTextView = (TextView) findViewById(R.id.tv_text_count_hint);
		backView = (ImageView) findViewById(R.id.iv_back);
		postView = (TextView) findViewById(R.id.tv_post);
		anonymousStateTextView = (TextView) findViewById(R.id.comment_anonymous_state_tv);
		nickNameTextView = (TextView) findViewById(R.id.tv_nickname);

		backView.setOnClickListener(clickListener);
		postView.setOnClickListener(clickListener);
		inputeEditText.addTextChangedListener(textWatcher);
		anonymousStateTextView.setOnClickListener(clickListener);

		// The starting state follows login: signed-in users post under their name by default,
		// others post anonymously.
		if (AccountUtils.isLogin(this)) {
			isAnonymous = false;
			anonymousStateTextView.setText("登录");
			anonymousStateTextView.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
			anonymousStateTextView.setBackgroundResource(R.drawable.comment_state_login);
			nickNameTextView.setText(AccountUtils.getUserName(this));
		} else {
			isAnonymous = true;
			anonymousStateTextView.setText("匿名");
			anonymousStateTextView.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
			anonymousStateTextView.setBackgroundResource(R.drawable.comment_state_unlogin);
			nickNameTextView.setText(anonymousName);
		}

		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Skips the first layout pass, when there is no old width yet. Later resizes, such
				// as the soft keyboard opening, pin the root height to the new height.
				if (oldw > 0) {
					ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
					params.height = h;
					rootLayout.setLayoutParams(params);
				}
			}
		});
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(inputeEditText, InputMethodManager.SHOW_IMPLICIT);
		// Sets the hint to the full limit before any typing, since the watcher runs only once the
		// text changes.
		countHintTextView.setText(createHintText(TEXT_COUNT_LIMIT));
	}

	/**
	 * 点击是切换匿名状态
	 */
	private void switchAnonymousState() {
		// Toggling is only possible when signed in. Otherwise the login screen is started, and
		// onActivityResult applies the signed-in state if login succeeds.
		if (AccountUtils.isLogin(this)) {
			isAnonymous = isAnonymous ? false : true;
			if (isAnonymous) {
				anonymousStateTextView.setText("匿名");
				anonymousStateTextView.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				anonymousStateTextView.setBackgroundResource(R.drawable.comment_state_unlogin);
				nickNameTextView.setText(anonymousName);
			} else {
				anonymousStateTextView.setText("登录");
				anonymousStateTextView.setGravity(Gravity.RIGHT
						| Gravity.CENTER_VERTICAL);
				anonymousStateTextView.setBackgroundResource(R.drawable.comment_state_login);
				nickNameTextView.setText(AccountUtils.getUserName(this));
			}
		} else {
			IntentUtils.startActivityForResult(this, LoginActivity.class, null,
					0);
		}
	}
	
	/**
	 * 处理finish之后返回时的事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The keyboard is shown again after a 100 ms delay, since coming back from another screen
		// leaves the input without it. This runs for any result.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(inputeEditText, InputMethodManager.SHOW_IMPLICIT);
			}

		}, 100);
		// requestCode is not checked, so any RESULT_OK return switches the screen to signed-in
		// mode and marks the info center as changed.
		if (resultCode == RESULT_OK) {
			InforCenterFragment.setHasLoginChanged(true);
			isAnonymous = false;
			anonymousStateTextView.setText("登录");
			anonymousStateTextView.setGravity(Gravity.RIGHT
					| Gravity.CENTER_VERTICAL);
			anonymousStateTextView.setBackgroundResource(R.drawable.comment_state_login);
			nickNameTextView.setText(AccountUtils.getUserName(this));
		}
	}
	
	
	/**
	 * 点击提交按钮是触发的事件
	 */
	private void postComment() {
		if (isOverLimitCount) {
			ToastUtils.show(this, "输入内容过多", Toast.LENGTH_SHORT);
			postView.setClickable(true);
		} else {
			String content = inputeEditText.getText().toString();
			if (content == null || content.equals("")) {
				ToastUtils.show(this, "评论内容不能为空", Toast.LENGTH_SHORT);
				postView.setClickable(true);
			} else {
				RequestParams params = new RequestParams();
				Map<String, String> headers = new HashMap<String, String>();
				// The "id" parameter is omitted when topicId is "0".
				if (!topicId.equals("0")) {
					params.put("id", topicId);
				}
				params.put("content", content);
				// The page URL is built from the app id, for example appId 123 gives TOPIC_URL +
				// "123.html".
				params.put("url", TOPIC_URL + appId + ".html");
				params.put("title", title);
				if (isAnonymous) {
					params.put("anonymous", "1");
					params.put("username", "示例下载手机版网友");
					// Anonymous posts send the session cookie with an empty value rather than no
					// cookie at all.
					headers.put("Cookie", "common_session_id=");
					Logs.v("CommentWriteActivity", "comment anonyous, parmas="
							+ params.toString() + ", head="
							+ headers.toString());
				} else {
					params.put("anonymous", "0");
					params.put("username",AccountUtils.getUserName(this));
					headers.put("Cookie", "common_session_id="
							+ AccountUtils.getLoginAccount(this).getSessionId());
					Logs.v("CommentWriteActivity", "comment login, parmas="
							+ params.toString());
				}
				// Sent for both modes, after the mode-specific fields.
				params.put("client",Env.POST_SOURCE);
				
				AsyncHttpClient.getHttpClientInstance().post(COMMENT_POST_URL,
						headers, params, null, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, String content) {
								Logs.v("CommentWriteActivity", "success content:"+ content);
								// Only HTTP 200 counts as posted; any other code reaching
								// onSuccess leaves the screen open.
								if (statusCode == HttpURLConnection.HTTP_OK) {
									Mofang.onEvent(CommentWriteActivity.this,
											"comment_post_count", "发表评论数");
									// The success result code is set before leaving so the caller can tell
									// that a comment was posted.
									setResult(CommentFragment.RESULT_COMMENT_SUCCESS);
									onBackPressed();
									postView.setClickable(true);
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								Logs.v("CommentWriteActivity", "fail : content:"+ content+", error msg:"+error.getMessage());
								ToastUtils.show(CommentWriteActivity.this, "评论发表失败", Toast.LENGTH_SHORT);
								postView.setClickable(true);
							}
						});

			}
		}
	}

	/**
	 * 计算字符串的长度与计算逻辑为一个汉字的长为是字符长度的两倍
	 */
	public int lengthOfDoubleByte(String value) {
		// Each char is encoded to UTF-8 and decoded again with the platform default charset. Its
		// byte length under that charset then decides whether it counts as a whole unit or a half.
		if (value != null) {
			StringBuffer buff = new StringBuffer(value);
			float valueLength = 0;
			for (int i = 0; i < buff.length(); i++) {
				// 获取一个字符
				String temp = buff.substring(i, i + 1);
				try {
					temp = new String(temp.getBytes("utf8"));
				} catch (Exception e) {
				}
				// 多字节字符（如中文）计为一个字
				if (temp.getBytes().length > 1) {
					valueLength += 1;
				} else {
					// 其他字符计为半个字
					valueLength += 0.5;
				}
			}
			// Rounds the half units, so "abc" (1.5) gives 2 and "ab中" (0.5 + 0.5 + 1) gives 2. A
			// null value gives 0.
			return Math.round(valueLength);
		}
		return 0;
	}

	/**
	 * 创建评论下方的提示内容
	 * 
	 * @param remainCount
	 *            剩余可以输入的字数
	 */
	private SpannableStringBuilder createHintText(int remainCount) {
		// The builder and both spans are made once and reused on every call, so each call edits
		// the same text in place.
		if( redSpan==null || graySpan == null || countHintText==null){
			redSpan = new ForegroundColorSpan(COUNT_HINT_COLOR_RED);
			graySpan = new ForegroundColorSpan(COUNT_HINT_COLOR_GRAY);
			// The number goes between the fourth and fifth characters of this six-character
			// template, with the last two characters kept after it.
			countHintText = new SpannableStringBuilder("还能输入个字");
			countHintText.setSpan(graySpan, 0, countHintText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Swaps whatever sits between index 4 and the last two characters for the new count. The
		// first call inserts "210" into an empty gap (4 to 4); later calls replace the old digits,
		// for example 4 to 7.
		countHintText.replace(4, countHintText.length() - 2, remainCount + "");
		// Setting the same red span object again moves it onto the new digits, so only the number
		// is red and the rest keeps the gray span.
		countHintText.setSpan(redSpan, 4,
				countHintText.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return countHintText;
	}

	protected void onResume() {
		super.onResume();
		// Passes the page name for this screen on resume; onPause makes the paired call.
		Mofang.onResume(this, "写评论");
	}

	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
}
