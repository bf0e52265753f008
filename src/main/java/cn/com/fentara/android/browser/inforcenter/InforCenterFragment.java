/*
 * Builds the personal-centre page: account avatar, name and level, a badge for new feedback
 * replies, the cache size, and entries that open login, settings, feedback, cache clearing and
 * about. When the view is created, the feedback check and a background cache-size task start, and
 * their results reach the views through handlers or onPostExecute. Badge changes are also sent to
 * every listener in a static list shared by all instances. Login changes reach the page two ways:
 * a RESULT_OK in onActivityResult, or the static hasLoginChanged flag, which other code sets
 * through setHasLoginChanged and onResume consumes.
 */
package cn.com.fentara.android.browser.inforcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.bitmap.util.AsyncTask;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.main.MainActivity;
import cn.com.fentara.android.browser.manage.widget.ManageDelDialog;
import cn.com.melneria.appcenter.common.utils.Account;
import cn.com.fentara.android.browser.module.BaseFragment;
import cn.com.fentara.android.browser.setting.AboutActivity;
import cn.com.fentara.android.browser.setting.FeedBackActivity;
import cn.com.fentara.android.browser.setting.SettingActivity;
import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.android.browser.utils.CacheUtil;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ToastUtils;
import cn.com.fentara.android.common.cropphoto.CircularImage;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 *
 */
public class InforCenterFragment extends BaseFragment {

	private CircularImage avatarView;

	private FrameLayout avatarLayout;

	private TextView userNameView;

	private TextView userLevelView;

	private LinearLayout settingLayout;

	private LinearLayout suggestLayout;

	private ImageView feedBackMsgTagView;

	private LinearLayout cacheCleanLayout;

	private LinearLayout aboutLayout;

	private TextView cacheSizeView;

    /**
     * 处理反馈图标的handler
     */
    private Handler feedBackMsgHandler = new Handler() {
        // Case 0 hides the badge and case 1 shows it, and each case tells the static listeners.
        // Going through the handler means the view change runs on the looper the handler was built
        // on, whatever thread the feedback callback uses.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    feedBackMsgTagView.setVisibility(View.INVISIBLE);
                    notifyMessageChanged(false);
                    break;
                case 1:
                    feedBackMsgTagView.setVisibility(View.VISIBLE);
                    notifyMessageChanged(true);
                    break;
            }
        };
    };

    /**
     * 缓存清除完毕
     */
    private Handler cleanCompleteHandler = new Handler(){
        // Clearing finishes after the user tapped, so the page may be gone by then; the check
        // stops it touching a dead activity. Making the row clickable again undoes the lock set in
        // onSureClick.
        public void handleMessage(android.os.Message msg) {
            if(getActivity() != null && !getActivity().isFinishing()){
                ToastUtils.show(getActivity(), "清除缓存成功!", Toast.LENGTH_SHORT);
                cacheSizeView.setText("0.0M");
                cacheCleanLayout.setClickable(true);
            }
        }
    };

    /**
     * 登陆成功或取消与主页通信的标记
     */
    private static boolean hasLoginChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent. initView must run before registerListener and
		// setAvatar, because both read the fields it assigns.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.inforcenter_fragment, null);
		initView(view);
		registerListener();
		setAvatar();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Analytics and the counter are recorded only while MainActivity's sliding menu shows its
        // secondary menu; onPause checks the same condition so the onResume and onPause calls stay
        // paired.
        if(MainActivity.slidingMenu.isSecondaryMenuShowing()){
            Mofang.onResume(getActivity(), "个人中心");
            CountUtils.incCounterAsyn(10228);
        }
	    if(hasLoginChanged){
	        // The flag is cleared before the refresh, so one login change causes one refresh even
	        // across several resumes.
	        hasLoginChanged = false;
	        setAvatar();
	    }
	}

    @Override
    public void onPause() {
        super.onPause();
        if(MainActivity.slidingMenu.isSecondaryMenuShowing()){
            Mofang.onPause(getActivity());
        }
    }

    private void initView(View view) {
		// 初始化头像及用户信息相关控件
		avatarView = (CircularImage) view
				.findViewById(R.id.inforcenter_avatar);
		avatarLayout = (FrameLayout) view
				.findViewById(R.id.inforcenter_avatar_layout);
		userNameView = (TextView) view
				.findViewById(R.id.inforcenter_username);
		userLevelView = (TextView) view
				.findViewById(R.id.inforcenter_userlevel);
		// 初始化设置相关控件
		settingLayout = (LinearLayout) view
				.findViewById(R.id.inforcenter_setting_layout);
		// 初始化反馈相关控件
		suggestLayout = (LinearLayout) view
				.findViewById(R.id.inforcenter_suggestion_layout);
		feedBackMsgTagView = (ImageView) view
				.findViewById(R.id.feedback_msg_tag);

		// 初始化缓存大小相关控件
		cacheCleanLayout = (LinearLayout) view
				.findViewById(R.id.inforcenter_cache_clean_layout);
		cacheSizeView = (TextView) view
				.findViewById(R.id.inforcenter_cache_size);

		// 初始化关于相关控件
		aboutLayout = (LinearLayout) view
				.findViewById(R.id.inforcenter_about_layout);


        //获取当前是否有新反馈
        getFeedBackMsg();
        //计算缓存大小
        new CalculateCacheTask().execute();
	}

	private void registerListener() {
		avatarLayout.setOnClickListener(onClickListener);
		settingLayout.setOnClickListener(onClickListener);
		suggestLayout.setOnClickListener(onClickListener);
		cacheCleanLayout.setOnClickListener(onClickListener);
		aboutLayout.setOnClickListener(onClickListener);
	}

	/**
	 * 设置头像，未登录时，设置为默认头像
	 */
	private void setAvatar() {
		// If the user is logged in but there is no account or no photo URL, nothing is changed and
		// the views keep their earlier state.
		if (AccountUtils.isLogin(getActivity())) {
			Account account = AccountUtils.getLoginAccount(getActivity());
			if (account != null && account.getPhotoUrl() != null) {
				String url = account.getPhotoUrl();
				avatarView.setTag(url);
				AsynLoadImageUtils.getInstance().loadImage(getActivity(), url,
						avatarView, null);
				userNameView.setText(AccountUtils.getUserName(getActivity()));
				userLevelView.setVisibility(View.VISIBLE);
				userLevelView.setText(account.getLevel());
			}
		} else {
			avatarView.setImageResource(R.drawable.inforcenter_avatar_default);
			userNameView.setText("点击头像登录");
			userLevelView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 点击头像，没有登录时跳转到登录界面，已经登录了不做任何操作
	 */
	private void onAvatarClick() {
		if (!AccountUtils.isLogin(getActivity())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// The request code is 0. onActivityResult ignores the code and refreshes on any
			// RESULT_OK, which LoginActivity sets on success.
			startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.right_fade_in,
					R.anim.sham_translate);
		}
	}

	/**
	 * 获取反馈是否有新回复
	 */
	private void getFeedBackMsg() {
		MFFeedbackService.getNewMsgNum(getActivity(),
				new MFFeedbackReplyListener() {
					@Override
					public void onDetectedNothing() {
						feedBackMsgHandler.sendEmptyMessage(0);
					}

					@Override
					public void onDetectedNewReplies(List<MFFeedback> replies) {
						// A null or empty reply list counts as no new replies, the same as
						// onDetectedNothing.
						if (replies != null && replies.size() > 0) {
                            feedBackMsgHandler.sendEmptyMessage(1);
						}else{
                            feedBackMsgHandler.sendEmptyMessage(0);
                        }
					}
				});
	}

    /**
     * 后台计算缓存大小并显示
     */
    private class CalculateCacheTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            return CacheUtil.getAllCacheSize(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The task's string result gets an "M" suffix, so a result of "3.2" is shown as
            // "3.2M".
            cacheSizeView.setText(result + "M");
        }



    }

    //dialog
    private ManageDelDialog cacheCleanDialog;

    /**
     * 清除缓存
     */
    private void cacheClean(){
        // The dialog is built once on first use and reused afterwards, so its listener is attached
        // only once.
        if(cacheCleanDialog == null){
            cacheCleanDialog = new ManageDelDialog(getActivity());
            Drawable drawable = getResources().getDrawable(R.drawable.setting_cache_clean);
            cacheCleanDialog.setTitleIcon(drawable);
            cacheCleanDialog.setTitle("清除缓存");
            cacheCleanDialog.setMessage("确认清除缓存？");
            cacheCleanDialog.setOnButtonClickListener(new ManageDelDialog.OnButtonClickListener() {
                @Override
                public void onSureClick() {
                    // The handler passed here is cleanCompleteHandler, whose message shows the
                    // toast, sets the size to "0.0M" and unlocks the row. The row stays
                    // unclickable until then, so a second clear cannot start while one is running.
                    CacheUtil.clearAllCache(getActivity(),getActivity().getSupportFragmentManager(),cleanCompleteHandler);
                    cacheCleanLayout.setClickable(false);
                }

                @Override
                public void onCancelClick() {
                }
            });
        }

        cacheCleanDialog.show();

    }

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(avatarLayout)) {
				onAvatarClick();
			} else if (v.equals(settingLayout)) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				// Settings also uses request code 0, so a RESULT_OK returned from settings also
				// refreshes the avatar.
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.right_fade_in,
						R.anim.sham_translate);
			} else if (v.equals(suggestLayout)) {
				IntentUtils.startActivity(getActivity(), FeedBackActivity.class,
						null);
                // Opening feedback counts as reading the replies, so the badge is hidden and the
                // listeners are told there is nothing new.
                feedBackMsgTagView.setVisibility(View.INVISIBLE);
                notifyMessageChanged(false);
			} else if (v.equals(cacheCleanLayout)) {
                cacheClean();
			} else if (v.equals(aboutLayout)) {
				IntentUtils.startActivity(getActivity(), AboutActivity.class, null);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			setAvatar();
		}
	}

    /**
     * This list is shared by every instance. Adding a listener replaces any earlier listener of the
     * same class, so a recreated page does not leave its old listener behind.
     */
    private static List<UserMessageChangeListener> messageChangedListenerList;

    /**
     * 添加消息监听
     * @param messageChangeLinstener
     */
    public static void addUserMessageChangeListener(UserMessageChangeListener messageChangeLinstener){
        if(messageChangedListenerList == null){
            messageChangedListenerList = new ArrayList<InforCenterFragment.UserMessageChangeListener>();
        }
        // The loop walks backwards so a removal does not shift entries it has not reached yet.
        // Example: with [X, Y] and a new Y', i=1 removes Y, i=0 keeps X, and the add gives [X,
        // Y'].
        for (int i = messageChangedListenerList.size() - 1; i >= 0; i--) {
            if (messageChangeLinstener != null
                    && messageChangedListenerList.get(i).getClass() == messageChangeLinstener.getClass()) {
                messageChangedListenerList.remove(i);
            }
        }
        messageChangedListenerList.add(messageChangeLinstener);
    }

    public interface UserMessageChangeListener{
        public void messageChanged(boolean hasFeedBackMsg);
    }


    /**
     * The flag is static, so it survives the fragment being recreated; the next onResume of any
     * instance reads it.
     */
    public static void setHasLoginChanged(boolean hasLoginChanged) {
        InforCenterFragment.hasLoginChanged = hasLoginChanged;
    }

    /**
     * 通知主页回复图标发生变化
     */
    private static void notifyMessageChanged(boolean hasFeedBackMsg){
        if(messageChangedListenerList != null){
            // Listeners are called in the order they were added, on the thread of the caller,
            // which is one of this class's handlers or a click.
            for (int i = 0; i < messageChangedListenerList.size(); i++) {
                messageChangedListenerList.get(i).messageChanged(hasFeedBackMsg);
            }
        }
    }

}
