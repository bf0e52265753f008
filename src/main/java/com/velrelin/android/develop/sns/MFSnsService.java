/*
 * Static entry points that open authorization and sharing screens by starting activities. Each
 * method puts the platform code and share content into Intent extras, but passes listeners through
 * static setters on the target activity class, always before startActivity is called. The
 * platform-specific share checks MFSnsUtil.isAuthorized first; if that check fails, it runs the
 * auth flow and opens the upload screen from the success callback. The panel methods cast context
 * to Activity to set transition animations, so callers must pass an Activity.
 */
package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformActivity;
import com.velrelin.android.develop.sns.activity.MFSnsSelectPlatformNewActivity;
import com.velrelin.android.develop.sns.activity.MFSnsUploadNewActivity;

/**
 * 为指定平台的用户授权，获取intent并启动则可开始进行授权<br>
 * 指定平台分享图片、文本到用户平台,则可开始分享<br>
 * 
 */
public class MFSnsService {

	/**
	 * 分享平台：-新浪微博
	 * PLATFORM_SINA_WEIBO
	 */
	public static final int PLATFORM_SINA_WEIBO = 1;

	/**
	 * 分享平台-腾讯微博
	 */
	public static final int PLATFORM_QQ_WEIBO = 2;
	
	/**
	 * 分享平台-qzone
	 */
	public static final int PLATFORM_QQ_QZONE = 3;
	
	/**
	 * 分享平台-人人
	 */
	public static final int PLATFORM_RENREN = 4;
	
	/**
	 * 分享平台-微信
	 */
	public static final int PLATFORM_WEIXIN = 5;
	
	/**
	 * 为用户授权
	 * 
	 * @param context
	 *            调用授权的Activity，用于获取后返回Activity数据
	 * @param platform
	 *            授权平台，如腾讯微博（2）或者 新浪微博（1）
	 * @param authListener
	 *            授权结果将回调到 MFSnsAuthListener的回调方法中，成功onSucceeded
	 */
	public static void auth(Context context, int platform, MFSnsAuthListener authListener) {

		// The listener is not placed in the Intent; it is handed to MFSnsOAuthActivity statically,
		// and is set before the start so the activity can reach it.
		Intent intent = new Intent(context, MFSnsOAuthActivity.class);
		intent.putExtra("platform", platform);
		MFSnsOAuthActivity.setAuthListener(authListener);
		context.startActivity(intent);
	}

	/**
	 * 带授权功能的分享图片和文字
	 * 
	 * @param context
	 *            调用授权的Activity，用于获取后返回Activity数据
	 * @param platform
	 *            分享平台，如腾讯微博（2）或者 新浪微博（1）
	 * @param cont
	 *            MFSnsShareContent 分享的文字，图片，回调（图片可以为null，内容不能为null）
	 * @param listener
	 *            不可为null，可以不实现回调方法，但是不能为null
	 */
	public static void share(final Context context, final int platform, final MFSnsShareContent cont,
			MFSnsShareListener listener) {
		// Already authorized means going straight to the upload screen; otherwise authorization
		// runs first and the same upload start is repeated inside its success callback.
		if (MFSnsUtil.isAuthorized(context, platform)) {
			Intent upload = new Intent(context, MFSnsUploadNewActivity.class);
			upload.putExtra("platform", platform);
			upload.putExtra("content", cont);
			MFSnsUploadNewActivity.setShareListener(listener);
			context.startActivity(upload);
		} else {
			// onSucceeded casts its context to Activity and finishes it, so that context must be
			// the authorization Activity. onFail is empty, so a failed authorization ends the flow
			// and the share listener is never given anything.
			auth(context, platform, new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					// 授权成功之后，关闭授权页并跳转到分享页面
					((Activity) context).finish();
					// The upload screen is started from the finishing auth activity's context,
					// with the same extras and listener as the direct branch.
					Intent upload = new Intent(context, MFSnsUploadNewActivity.class);
					upload.putExtra("platform", platform);
					upload.putExtra("content", cont);
					MFSnsUploadNewActivity.setShareListener(listener);
					context.startActivity(upload);
				}
				@Override
				public void onFail(Context context, String error) {
				}
			});
		}
	}

	/**
	 * 直接显示各平台分享面板
	 * 
	 * @param context
	 *            调用授权的分享的Activity，用于获取后返回Activity数据
	 * @param cont
	 *            分享内容
	 * @param listener
	 *            分享回调
	 */
	public static void share(final Context context,final MFSnsShareContent cont, MFSnsShareListener listener) {
		// The animation ids are looked up by resource name through MFSnsConfig.
		// overridePendingTransition is called right after startActivity so it applies to this
		// transition.
		Intent select = new Intent(context, MFSnsSelectPlatformActivity.class);
		select.putExtra("content", cont);
		MFSnsSelectPlatformActivity.setShareListener(listener);
		context.startActivity(select);
		((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim",
        		"velrelin_center_in"), MFSnsConfig.getIdByReflection(context, "anim",
                "velrelin_center_out"));
	}
	
	/**
	 * 直接显示各平台分享面板(新)
	 * 
	 * @param context
	 *            调用授权的分享的Activity，用于获取后返回Activity数据
	 * @param cont
	 *            分享内容
	 * @param listener
	 *            分享回调
	 */
	public static void shareOri(final Context context,final MFSnsShareContent cont, MFSnsShareListener listener) {
		// The newer panel also installs a new default MFSnsShare on MFSnsShareService before it
		// starts, so the panel's share implementation is set when it opens.
		Intent select = new Intent(context, MFSnsSelectPlatformNewActivity.class);
		select.putExtra("content", cont);
		MFSnsSelectPlatformNewActivity.setShareListener(listener);
		MFSnsShareService.setMfSnsShare(new MFSnsShare());
		context.startActivity(select);
		
		((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim",
		        		"bottom_fade_in"), MFSnsConfig.getIdByReflection(context, "anim",
		                "bottom_fade_out"));
		
		
	}	

	/**
	 * 直接显示各平台分享面板(新),动画自定义。
	 * 分享面板显示和退出方式animIn，animOut为anim资源名。
	 * @param context
	 *            调用授权的分享的Activity，用于获取后返回Activity数据
	 * @param cont
	 *            分享内容
	 * @param listener
	 *            分享回调
	 * @param animIn
	 * 			            进入动画
	 * @param animOut
	 * 			            退出动画
	 */
	public static void shareOri(final Context context,final MFSnsShareContent cont, MFSnsShareListener listener,String animIn,String animOut) {
		// Unlike the next overload, these animation names have no fallback: null or empty names go
		// straight to the resource lookup.
		Intent select = new Intent(context, MFSnsSelectPlatformNewActivity.class);
		select.putExtra("content", cont);
		MFSnsSelectPlatformNewActivity.setShareListener(listener);
		MFSnsShareService.setMfSnsShare(new MFSnsShare());
		context.startActivity(select);
		
		((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim",
		        		animIn), MFSnsConfig.getIdByReflection(context, "anim",
		                animOut));
		
	}	
	/**
	 * 直接显示各平台分享面板(新),动画自定义。
	 * 分享面板显示和退出方式animIn，animOut为anim资源名，为空时使用默认动画。
	 * @param context
	 *            调用授权的分享的Activity，用于获取后返回Activity数据
	 * @param cont
	 *            分享内容
	 * @param mfSnsShare
	 *            分享实现
	 * @param listener
	 *            分享回调
	 * @param animIn
	 * 			进入动画
	 * @param animOut
	 * 			退出动画
	 */
	public static void shareOri(final Context context, final MFSnsShareContent cont, MFSnsShare mfSnsShare,MFSnsShareListener listener,String animIn,String animOut) {
		// The caller supplies the MFSnsShare implementation instead of a fresh default one.
		Intent select = new Intent(context, MFSnsSelectPlatformNewActivity.class);
		select.putExtra("content", cont);
		MFSnsSelectPlatformNewActivity.setShareListener(listener);
		MFSnsShareService.setMfSnsShare(mfSnsShare);
		context.startActivity(select);
		// If either name is null or empty, both defaults are used. For example, animIn "x" with
		// animOut "" still gives bottom_fade_in and bottom_fade_out.
		if(animIn==null||animIn.isEmpty()||animOut==null||animOut.isEmpty()){
			((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim",
			        		"bottom_fade_in"), MFSnsConfig.getIdByReflection(context, "anim",
			                "bottom_fade_out"));
		}else{		
			((Activity)context).overridePendingTransition(MFSnsConfig.getIdByReflection(context, "anim",
					animIn), MFSnsConfig.getIdByReflection(context, "anim",
							animOut));
		}
		
	}
	
	
}
