/*
 * Runs the feedback screen: a text box with a weighted length counter, a post button and a list of
 * earlier feedback and replies. On creation it asks MFFeedbackService to check for replies, and
 * both callbacks post CREATE to myHander. The handler then loads every locally stored entry,
 * reverses the list and binds a FeedBackAdapter to it. Posting submits the text with user type 0.
 * The SUCCEED or FAILED message then hides the progress bar and makes the button clickable again;
 * on success it also inserts the entry at index 0 and clears the box. textWatcher keeps length
 * current, and the post button checks it against WORDS_LIMIT.
 */
package cn.com.fentara.android.browser.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseMultiImgActivity;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.common.android.utils.Logs;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;
import com.velrelin.android.basic.feedback.MFFeedbackSubmitListener;

import java.util.Collections;
import java.util.List;

/**
 * 用户意见反馈Activity
 *
 */
public class FeedBackActivity extends BaseMultiImgActivity{
	private View feedBackBack;
	private EditText feedBackEdit;
	private TextView feedBackNum;
	private Button feedBackPost;
	private PullToRefreshListView lv;
	private ProgressBar progressBar;
	FeedBackAdapter adapter;
	/**
	 * Weighted length of the text, written by textWatcher: characters with codes 1 to 126 add 0.5,
	 * all others add 1.
	 */
	double length=0;
	List<MFFeedback> feedbacks;
	/**
	 * Limit in weighted units, so 300 ASCII letters or 150 other characters fill it.
	 */
	private static final int WORDS_LIMIT = 150;
	/**
	 * Values of msg.what handled by myHander.
	 */
	private final int SUCCEED = 1, FAILED = 0, UPDATED = 3, CREATE = 4;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feed_back_activity);
		initView();
		setList();
	}

	private void initView(){
		// Keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		feedBackBack = findViewById(R.id.ll_back);
		feedBackEdit = (EditText) findViewById(R.id.feedback_edit);
		feedBackNum = (TextView) findViewById(R.id.feedback_num);
		feedBackPost = (Button) findViewById(R.id.feedback_post);
		progressBar = (ProgressBar) findViewById(R.id.feedback_loading_progress);
		lv = (PullToRefreshListView) findViewById(R.id.feedback_listview);
		lv.setHeaderDividersEnabled(false);
		lv.setDivider(null);
		TextView tv = (TextView) findViewById(R.id.tv_topic_title);
		tv.setText("意见反馈");
		// The box is one fifth of Env.screenHeight tall, e.g. 384 px on a 1920 px screen.
		feedBackEdit.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Env.screenHeight/5));

		feedBackEdit.addTextChangedListener(textWatcher);

		feedBackBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		feedBackPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = feedBackEdit.getText().toString();
				// Lengths come in half units, so 150 passes, while 150.5 rounds to 151 and is refused.
				if(Math.round(length) <= WORDS_LIMIT){
					if (str != null && str.length() > 0) {
						// The progress bar shows and the button stays unclickable until myHander
						// handles SUCCEED or FAILED.
						progressBar.setVisibility(View.VISIBLE);
						feedBackPost.setClickable(false);
						MFFeedback mfFeedback = new MFFeedback(str);
						// Type 0 makes FeedBackAdapter draw the entry as the user's, on the left.
						mfFeedback.setUserType(0);
						MFFeedbackService.submit(FeedBackActivity.this, mfFeedback,
								new MFFeedbackSubmitListener() {
									@Override
									public void onSubmitSucceeded(MFFeedback mfFeedback) {
										Logs.i("feedbackSuccess", mfFeedback.getFeedback());
										myHander.obtainMessage(SUCCEED, mfFeedback).sendToTarget(); // 发送提交成功消息到Handler中，显示成功提交的用户意见。
										// Scrolls the list to its first row on the UI thread.
										runToUi();
									}

									@Override
									public void onSubmitFailed() {
										// The FAILED branch only resets the progress bar and
										// button, so the typed text stays in the box for another
										// try.
										myHander.obtainMessage(FAILED).sendToTarget();
									}
								});
					} else {
						Toast.makeText(FeedBackActivity.this, R.string.fillcontent, Toast.LENGTH_SHORT).show();
					}
				}else {
					ToastUtils.show(FeedBackActivity.this,
							"字数超出限制，请删减后发送。", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	/**
	 * Created at field initialisation, so it runs on the activity's creating thread; the SDK
	 * callbacks touch views only through the messages it receives.
	 */
	private Handler myHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InputMethodManager imm;
			switch (msg.what) {
				case SUCCEED:
					// feedbacks is null until CREATE has run. A success before that clears the box
					// but adds nothing to the list.
					if (feedbacks != null) {
						feedbacks.add(0, (MFFeedback) msg.obj);
						adapter.notifyDataSetChanged();
					}
					progressBar.setVisibility(View.GONE);
					feedBackPost.setClickable(true);
					Toast.makeText(FeedBackActivity.this, R.string.postsucceed, Toast.LENGTH_SHORT).show();
					feedBackEdit.setText("");
					// Resets the counter to the full limit, 150.
					feedBackNum.setText("还可以输入" + WORDS_LIMIT+"个字");
					imm = (InputMethodManager) FeedBackActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(feedBackEdit.getWindowToken(), 0);
					break;
				case FAILED:
					progressBar.setVisibility(View.GONE);
					feedBackPost.setClickable(true);
					Toast.makeText(FeedBackActivity.this, "发送失败，请检测网络后发送", Toast.LENGTH_SHORT).show();
					break;
				case UPDATED:
					adapter.notifyDataSetChanged();
					break;
				case CREATE:
					// Each CREATE reloads the whole local list and replaces the adapter.
					feedbacks = MFFeedbackService.getLocalAllReply(FeedBackActivity.this);
					Collections.reverse(feedbacks);
					adapter = new FeedBackAdapter(FeedBackActivity.this, feedbacks);
					lv.setAdapter(adapter);
					runToUi();
					break;
			}
		};
	};

	private void setList(){
		// Pull-to-refresh and load-more are both off; the list is only reloaded through CREATE.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		lv.setClickable(false);
		// Both callbacks here send CREATE, so the list is built from local storage whether or not
		// new replies arrived.
		MFFeedbackService.update(this, new MFFeedbackReplyListener() {
			@Override
			public void onDetectedNothing() {
				myHander.obtainMessage(CREATE).sendToTarget();
			}

			@Override
			public void onDetectedNewReplies(List<MFFeedback> newFeedbacks) {
				/**
				 * 更新回复成功，请通过本地方法获取所有的意见反馈记录和开发者回复
				 */
				myHander.obtainMessage(CREATE).sendToTarget();  // 发送更新成功消息到Handler中，显示反馈条目。
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "意见反馈");
	}
	TextWatcher textWatcher = new TextWatcher(){
		private CharSequence temp;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// afterTextChanged measures temp, the sequence passed in here, rather than its own
			// argument s.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// ASCII字符按半个字计算
			double len = 0;
			// Example: "ab" followed by one Chinese character gives 0.5 + 0.5 + 1 = 2.0.
			for (int i = 0; i < temp.length(); i++) {
				int tempNum = temp.charAt(i);
				if (tempNum > 0 && tempNum < 127) {
					len = len + 0.5;
				} else {
					len++;
				}
			}
			length = len;
			// Math.round rounds halves up. So 149.5 gives 150, which is within the limit, and the
			// remaining round(0.5) = 1 becomes "1.0" and then "1" after cutting at the dot.
			if(Math.round(len)<=WORDS_LIMIT){
				double num = Math.round( WORDS_LIMIT-len);
				String valueText = String.valueOf(num); //字符串
				String realValueCount = valueText.substring(0, valueText.indexOf("."));
				feedBackNum.setText("还可以输入"+realValueCount+"个字");
				feedBackNum.setTextColor(getResources().getColor(R.color.gray));
			}else {
				// Over the limit, e.g. len 152, the excess 2.0 is shown as 2 in red.
				double num = Math.round(len-WORDS_LIMIT);
				String valueText = String.valueOf(num); //字符串
				String realValueCount = valueText.substring(0, valueText.indexOf("."));
				feedBackNum.setText("已超出"+realValueCount+"个字");
				feedBackNum.setTextColor(getResources().getColor(R.color.red));

			}
		}
	};
	public void runToUi(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Any exception from setSelection is caught and printed, so the scroll never
				// interrupts the caller.
				try {
					lv.setSelection(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
