/*
 * Lets the user edit their nickname. The field is prefilled with the stored user name and filtered
 * as the user types, and tapping save hands the trimmed text to NicknamePresenter. The presenter
 * answers through onSuccess or onFail. On success the new name goes back to the caller as a result
 * extra and the screen closes. The presenter is created lazily in getPresenter, which must have
 * run before save is tapped, because the save listener dereferences the presenter field.
 */
package cn.com.melneria.appcenter.module.userInfo.nickname;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;
import cn.com.melneria.appcenter.common.utils.AccountUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NicknameActivity extends BaseFragmentActivity<NicknamePresenter> implements NicknameContract.View {


	private EditText mNicknameEdt;
	private ImageView mClearIv;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_nickname);
		initView();
		initListener();
	}

	@Override
	public <T> T getPresenter() {
		// Creates and attaches the presenter only on the first call, so later calls reuse the same
		// instance.
		if (presenter == null) {
			presenter = new NicknamePresenter();
			presenter.attachView(this);
		}
		return null;
	}

	private void initView() {
		mNicknameEdt = findViewById(R.id.edt_nickname);
		mClearIv = findViewById(R.id.iv_clear);
		// The name is set before any filter or watcher is attached, so the filters below do not
		// check it and the clear-icon watcher does not fire for it.
		String userName = AccountUtils.getUserName(getCtx());
		if (userName != null) {
			mNicknameEdt.setText(userName);
			// Places the cursor after the last character of the prefilled name.
			mNicknameEdt.setSelection(userName.length());
		}
	}

	private void initListener() {
		findViewById(R.id.iv_app_back).setOnClickListener(v -> onBackPressed());
		// Only trimmed text is sent, so a field of nothing but blanks arrives empty and the
		// presenter rejects it.
		findViewById(R.id.tv_save).setOnClickListener(v -> presenter.syncNickname(mNicknameEdt.getText().toString().trim()));
		mClearIv.setOnClickListener(v -> mNicknameEdt.setText(""));
		mNicknameEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon while the field has text. Tapping the icon empties the
				// field, which runs this watcher again and hides the icon.
				mClearIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});

		// The filters run in order on each edit. Returning "" drops the inserted text, and
		// returning null keeps it.
		mNicknameEdt.setFilters(new InputFilter[]{
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						if (source.equals(" ")) { //禁止输入空格
							return "";
						}
						return null;
					}
				},
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						// The whole inserted chunk must consist of ASCII letters, digits or CJK
						// unified ideographs. A paste such as "ab-c" is dropped entirely, not just
						// its dash.
						Pattern pattern = Pattern.compile("[a-zA-Z\u4e00-\u9fa50-9]+");
						Matcher matcher = pattern.matcher(source.toString());
						if (!matcher.matches()) { //只允许输入字母、汉字和数字
							return "";
						}
						return null;
					}
				},
				new InputFilter.LengthFilter(16) //将输入框字数限制为16
		});

	}

	@Override
	public void onSuccess(String nickname) {
		ToastUtils.showShort(getCtx(), "修改昵称成功");
		Intent data = new Intent();
		// The caller reads the new name from the "nickname" extra.
		data.putExtra("nickname", nickname);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onFail(String msg) {
		ToastUtils.showShort(getCtx(), msg);
	}
}
