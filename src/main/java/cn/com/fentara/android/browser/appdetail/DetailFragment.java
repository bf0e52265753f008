/*
 * Shows one app's detail page: labelled fields, a description, a screenshot grid and two grids of
 * related apps, all filled from the parent activity's AppDetailInfo. The inflated view is cached
 * and reused. fillDataToView only fills once onCreate has run and the activity holds data, and it
 * fills at most once. Between onResume and onPause, download broadcasts and install or uninstall
 * events update the status shown in both app grids. After filling, a delayed handler message
 * measures the description, collapses it to four lines with an expand toggle if longer, and then
 * reveals the activity's content.
 */
package cn.com.fentara.android.browser.appdetail;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.adapter.AppGridAdapter;
import cn.com.fentara.android.browser.appdetail.adapter.ImageGridAdapter;
import cn.com.fentara.android.browser.appdetail.widget.MyHorizontalScrollView;
import cn.com.fentara.android.browser.model.AppDetailInfo;
import cn.com.fentara.android.browser.module.BaseFragment;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.recomment.wedgit.MyGridView;
import cn.com.fentara.android.browser.utils.PackageUtil;
import cn.com.fentara.common.android.utils.BitmapDecoder;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadParams;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;

import java.io.File;
import java.util.List;

public class DetailFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Counter shared by every instance. onCreate takes its current value as activityId and
	 * increments it, and onPause decrements it.
	 */
	private static int totalCount = 0;
	private View view;

	private MyGridView appImgGridView;
	private MyHorizontalScrollView appImgScrollView;
	private LinearLayout bottomEmptyLayout;

	// 其它控件
	private TextView categoryTextView;// 应用类别
	private TextView languageTextView;// 语言
	private TextView versionTextView;// 版本号
	private TextView dateTextView;// 更新时间
	private TextView describeTextView;// 应用介绍
	private ImageView describeMoreView; // 点击查看更多应用介绍

	private TextView sameAuthorTextView;

	private MyGridView recommendGridView;
	private MyGridView sameAuthorGridView;

	private AppGridAdapter recommendGridAdapter;
	private AppGridAdapter sameAuthorGridAdapter;
	/**
	 * Suffix of the install-receiver tag; onResume and onPause build the same string from it so
	 * registration and removal match.
	 */
	private int activityId;

	private ImageGridAdapter appImagesGridAdapter;
	private ImageFetcher descImageFetcher; // 图片

	protected ImageFetcher imageFetcher; // 获取图片

	private List<DownloadFile> recommendApps; // 推荐应用
	private List<DownloadFile> sameAuthorApps; // 同开发商应用

	private DownloadReceiver downloadReceiver;

	private ForegroundColorSpan hintColorSpan;
	private ForegroundColorSpan textColorSpan;

	private AppDetailActivity parentActivity;

	/**
	 * Measured in the handler after layout; onClick uses it as the expanded line count.
	 */
	private int totalTextLines;// 记录对应的描述文字一共有几行

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once, so initView and registerListener run only on the first call. On
		// later calls the old parent's children are removed so the cached view can be attached to
		// a new container.
		if (view == null) {
			view = inflater.inflate(R.layout.app_detail_fragment, null);
			initView(); // 初始化视图
			registerListener(); // 注册监听
		} else {
			ViewGroup parentView = (ViewGroup) view.getParent();
			if (parentView != null)
				parentView.removeAllViewsInLayout();
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageFetcher();
		isCreated = true;
		// First instance: totalCount 0 gives activityId 0 and totalCount becomes 1.
		activityId = totalCount++;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadParams.DOWN_RECEIVER_ACTION);
		// downloadReceiver was built in registerListener during onCreateView, which precedes
		// onResume.
		getActivity().registerReceiver(downloadReceiver, intentFilter);
		// Install or uninstall events recompute statuses in both grids; the tag must equal the one
		// removed in onPause.
		DownloadUtils.registerInstallAndUninstallReceiver(new InstallCallBack() {

			@Override
			public void updataUI() { // 更新安装信息
				updateInstalled(recommendApps, recommendGridAdapter);// 更新推荐应用
				updateInstalled(sameAuthorApps, sameAuthorGridAdapter);// 更新相关应用
			}
		}, getActivity(), "DetailFragment" + activityId);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadUtils.unRegistRecveive(getActivity(), downloadReceiver);
		DownloadUtils.unregisterInstallAndUninstallReceiver("DetailFragment" + activityId);
		totalCount--;
	}

	// 初始化图片加载器
	private void initImageFetcher() {
		ImageFetcherUtils.BuildParams buildParams = new ImageFetcherUtils.BuildParams();
		// Dimensions come back in pixels and are truncated to int.
		int imgW = (int) getResources().getDimension(R.dimen.app_detail_img_w);
		int imgH = (int) getResources().getDimension(R.dimen.app_detail_img_h);
		buildParams.setImgSize(imgW, imgH);
		descImageFetcher = ImageFetcherUtils.instanceImageFecher(getActivity(), getChildFragmentManager(), buildParams);
		// Placeholder shown in the screenshot grid while real images load.
		Bitmap btm = BitmapDecoder.decodeBitmapFromResource(getResources(), R.drawable.app_detail_image_bg, imgW, imgH);
		descImageFetcher.setLoadingImage(btm);
	}

	// 初始化视图
	private void initView() {
		// The host must be an AppDetailActivity, since its fields and methods are read throughout.
		parentActivity = (AppDetailActivity) getActivity();
		bottomEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		appImgGridView = (MyGridView) view.findViewById(R.id.app_img_gridview);
		appImgScrollView = (MyHorizontalScrollView) view.findViewById(R.id.app_imglist_scroll);
		categoryTextView = (TextView) view.findViewById(R.id.tv_category);
		languageTextView = (TextView) view.findViewById(R.id.tv_language);
		versionTextView = (TextView) view.findViewById(R.id.tv_version);
		dateTextView = (TextView) view.findViewById(R.id.tv_date);
		describeTextView = (TextView) view.findViewById(R.id.tv_describe);
		describeMoreView = (ImageView) view.findViewById(R.id.iv_more);
		recommendGridView = (MyGridView) view.findViewById(R.id.recommend_gridview);
		sameAuthorGridView = (MyGridView) view.findViewById(R.id.same_author_gridview);
		sameAuthorTextView = (TextView) view.findViewById(R.id.tv_same_author);

		// Both adapters get whatever imageFetcher holds now, so setImageFetcher must be called
		// before the view is created.
		recommendGridAdapter = new AppGridAdapter(getActivity(), imageFetcher, parentActivity.countId);
		sameAuthorGridAdapter = new AppGridAdapter(getActivity(), imageFetcher, parentActivity.countId);
		ViewGroup.LayoutParams params = bottomEmptyLayout.getLayoutParams();
		// Pads the bottom by the activity's bottom layout height so the last content can scroll
		// clear of that layout.
		params.height = params.height + parentActivity.getBottomLayoutHeight(); // 添加下载控件的高度
		bottomEmptyLayout.setLayoutParams(params);
		bottomEmptyLayout.invalidate();
		// Fills immediately only if onCreate already ran and the activity already has appInfo;
		// otherwise a later call to fillDataToView does it.
		fillDataToView(); // 填充数据
	}

	// 注册监听
	private void registerListener() {
		// Every download broadcast is passed to both adapters, each of which updates the matching
		// item.
		downloadReceiver = new DownloadReceiver(new DownloadReceiver.ReceiverListener() {
			@Override
			public void receive(DownloadFile downloadFile, String speed, String lifeTime) {
				// 更新视图
				if (recommendGridAdapter != null)
					recommendGridAdapter.updateDataAndView(downloadFile);
				if (sameAuthorGridAdapter != null)
					sameAuthorGridAdapter.updateDataAndView(downloadFile);
			}
		});

	}

	// 更新安装信息
	private void updateInstalled(List<DownloadFile> apps, AppGridAdapter adapter) {
		// Null or empty lists, such as before data is filled, are skipped.
		if (apps == null || apps.size() <= 0) {
			return;
		}
		for (int i = 0; i < apps.size(); i++) {
			DownloadFile appInfo = apps.get(i);
			if (appInfo != null) {
				// Installed means the package is present with this version code. Only mismatches
				// between this and status 5 cause an update.
				boolean isInstalled = PackageUtil.isInstalled(appInfo.getPakgeName(), appInfo.getVersionCode());
				// 状态 5：已安装，4：已下载，0：未下载
				if (isInstalled && appInfo.getStatus() != 5) {
					appInfo.setStatus(5);
					adapter.updateDataAndView(appInfo);
				} else if (appInfo.getStatus() == 5 && !isInstalled
						&& appInfo.getSavePath() != null) {
					// No longer installed: a file still at savePath gives status 4, otherwise
					// status 0, so the button offers install or download again.
					File saveFile = new File(appInfo.getSavePath());
					if (saveFile != null && saveFile.exists()) {
						appInfo.setStatus(4);
					} else {
						appInfo.setStatus(0);
					}
					adapter.updateDataAndView(appInfo);
				}
			}
		}
	}

	/**
	 * Set in onCreate; fillDataToView does nothing before it.
	 */
	private boolean isCreated = false;
	/**
	 * Makes repeated fillDataToView calls no-ops once filled.
	 */
	private boolean isDataFilled = false;

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	// 给视图填充数据
	public synchronized void fillDataToView() {
		// parentActivity is set in initView, so this must not run before the view is created.
		AppDetailInfo detailInfo = parentActivity.appInfo;
		if (isCreated && !isDataFilled && detailInfo != null) {
			categoryTextView.setText(createDifColorString("\u5e94\u7528\u7c7b\u522b\uff1a", detailInfo.getType()));
			languageTextView.setText(createDifColorString("\u8bed\u8a00\uff1a", detailInfo.getLanguage()));
			versionTextView.setText(createDifColorString("\u7248\u672c\u53f7\uff1a", detailInfo.getVersion()));
			dateTextView.setText(createDifColorString("\u66f4\u65b0\u65f6\u95f4\uff1a", detailInfo.getPubDate()));
			// Converts the HTML description to plain text.
			String contentString = Html.fromHtml(detailInfo.getDescribe()).toString();
			String spaceString = "";
			// 保留开头的空白字符
			if (contentString.matches("(?s)\\s.*")) {
				// Grows a prefix until it stops being all whitespace. For "  ab": i=1 gives "  ",
				// i=2 gives "  a" and breaks, and dropping the last character keeps "  ". An
				// all-whitespace string ends with its last character dropped.
				for (int i = 0; i < contentString.length(); i++) {
					spaceString = contentString.substring(0, i + 1);
					if (!spaceString.matches("\\s+"))
						break;
				}
				spaceString = spaceString.substring(0, spaceString.length() - 1);
			}
			// The leading whitespace is re-added before the trimmed text, so indentation survives
			// while trailing whitespace is removed.
			describeTextView.setText(new StringBuilder(spaceString).append(
					Html.fromHtml(detailInfo.getDescribe()).toString().trim()).toString());
			// The 100 ms delay lets the TextView lay out so getLineCount is meaningful; the
			// handler ignores the message code.
			handler.sendEmptyMessageDelayed(1, 100); // 判断界面分析完成没
			appImagesGridAdapter = new ImageGridAdapter(getActivity(), detailInfo.getImages(),
					detailInfo.getBigImages(), descImageFetcher, appImgGridView);
			appImgGridView.setAdapter(appImagesGridAdapter);

			recommendApps = detailInfo.getRecommends();
			recommendGridAdapter.setDatas(recommendApps, recommendGridView);
			recommendGridView.setAdapter(recommendGridAdapter);
			sameAuthorApps = detailInfo.getSameAuthors();
			// The same-author heading and grid are hidden when there are none.
			if (sameAuthorApps == null || sameAuthorApps.size() == 0) {
				sameAuthorTextView.setVisibility(View.GONE);
				sameAuthorGridView.setVisibility(View.GONE);
			} else {
				sameAuthorGridAdapter.setDatas(sameAuthorApps, sameAuthorGridView);
				sameAuthorGridView.setAdapter(sameAuthorGridAdapter);
			}
			isDataFilled = true;
		}
	}

	// 返回带颜色的字体
	private SpannableStringBuilder createDifColorString(String startString, String endString) {
		// start indexes the label's last character. The hint span covers [0, start) and the value
		// span starts at start+1, so that last character gets neither span. Label length 3 gives
		// start 2: grey 0–1, nothing at 2, black from 3.
		int start = startString.length() - 1;
		SpannableStringBuilder builder = new SpannableStringBuilder(startString + endString);
		// Both spans are created once and reused for every call.
		if (hintColorSpan == null || textColorSpan == null) {
			hintColorSpan = new ForegroundColorSpan(Color.rgb(170, 170, 170));
			textColorSpan = new ForegroundColorSpan(Color.BLACK);
		}
		builder.setSpan(hintColorSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(textColorSpan, start + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Toggled by onClick; the handler resets it to false when it collapses the text.
	 */
	private boolean isContentAllShown; // 内容是否全部显示

	@Override
	public void onClick(View v) {
		// Either the text or the arrow toggles between four lines and totalTextLines.
		if (v.equals(describeMoreView) || v.equals(describeTextView)) {
			// 压缩回去
			if (isContentAllShown) {
				describeTextView.setLines(4);
				describeMoreView.setImageResource(R.drawable.detail_more_arrow);
			} else { // 完全展开
				describeTextView.setLines(totalTextLines);
				describeMoreView.setImageResource(R.drawable.detail_more_up_arrow);
			}
			isContentAllShown = !isContentAllShown;
		}
	}

	/**
	 * Handler bound to the looper of the thread that constructs the fragment; it runs once per
	 * fillDataToView via the delayed message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			totalTextLines = describeTextView.getLineCount();
			// More than four lines collapses the text and enables the toggle; otherwise the arrow
			// is hidden and clicks are removed.
			if (totalTextLines > 4) {
				describeTextView.setLines(4);
				describeMoreView.setVisibility(View.VISIBLE);
				describeTextView.setOnClickListener(DetailFragment.this);
				describeMoreView.setOnClickListener(DetailFragment.this);
				isContentAllShown = false;
			} else {
				describeMoreView.setVisibility(View.GONE);
				describeTextView.setOnClickListener(null);
				describeMoreView.setOnClickListener(null);
			}
			// Loading ends only after measuring, so the collapsed layout is what first appears.
			parentActivity.loadingProgressBar.setVisibility(View.GONE);
			parentActivity.contentLayout.setVisibility(View.VISIBLE);
		};

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is passed as the screenshot position to scroll to, with the adapter's item
		// width; requestCode and data are unused.
		appImgScrollView.scrollToPosition(resultCode, appImagesGridAdapter.getImgItemWidth());
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
