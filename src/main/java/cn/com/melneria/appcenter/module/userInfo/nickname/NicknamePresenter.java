/*
 * Rejects an empty nickname, runs the model's update on an IO thread and delivers the outcome on
 * the main thread. The subscription is disposed when the view's lifecycle reaches ON_DESTROY, and
 * any error becomes onFail with its message.
 */
package cn.com.melneria.appcenter.module.userInfo.nickname;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import cn.com.melneria.appcenter.common.Events.LoginEvent;
import cn.com.melneria.appcenter.common.RxBus;
import cn.com.melneria.appcenter.common.base.BasePresenter;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NicknamePresenter extends BasePresenter<NicknameContract.View> implements NicknameContract.Presenter {

	private NicknameModel model;

	NicknamePresenter() {
		model = new NicknameModel();
	}

	@Override
	public void syncNickname(String nickname) {
		// An empty name fails locally with "nickname must not be empty", and no request is made.
		if (TextUtils.isEmpty(nickname)) {
			mView.onFail("昵称不允许为空!");
			return;
		}
		model.syncNickname(mView.getCtx(), nickname)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mView.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
				.subscribe(str -> {
					// Posts LoginEvent(true) on the RxBus before telling the view. The view gets
					// the submitted name, not the fetched Account.
					RxBus.get().post(new LoginEvent(true));
					mView.onSuccess(nickname);
				}, e -> mView.onFail(e.getMessage()));
	}
}
