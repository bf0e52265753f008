/*
 * Builds and drives a swipeable focus banner header with position dots and an optional row of
 * category labels. getHeadView must run first: it inflates the layout, wires the gallery to an
 * image fetcher and adapter, and sets up the dots, all of which later methods use.
 * setSizeAndRefreshFocus then fills the shared focusInfos list, shows or hides the gallery, and
 * chooses between the label row and hiding the dots. Gallery positions are reduced modulo the list
 * size before indexing items or dots.
 */
package cn.com.fentara.android.browser.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils.BuildParams;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.FocusInfo;
import cn.com.fentara.android.browser.recomment.RecommendMainFragment;
import cn.com.fentara.android.browser.recomment.adapter.MyHeaderAdapter;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.ui.FocuseCircleView;
import cn.com.fentara.android.common.ui.HeaderGallery;
import cn.com.fentara.common.android.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

@SuppressLint("WrongViewCast")
public class FocusUtils implements OnTouchListener{
	
	private LinearLayout view;
	private Activity activity;
	private Fragment fragment;
	private FragmentManager manager;
	/** gallery */
	private HeaderGallery headerGallery;
	private MyHeaderAdapter myHeaderAdapter;
	/** focus title */
	private LinearLayout focusHeadDesc;
	private FocuseCircleView focusPoint;
	/** focus lable */
	private View focusLable;
	private View focusChoiceness;
	private View focusNecessary;
	private View focusNecessaryPlay;
	private AlertDialog alertDialog;
	
	/**
	 * isShowLable picks label row versus hidden dots on each refresh. isCanMove is only the
	 * adapter's initial value, because each refresh overrides it from the item count.
	 */
	private boolean isShowLable;
	private boolean isAutoSwitc;
	private ImageFetcher mImageFetcher;
	private ArrayList<FocusInfo> focusInfos = new ArrayList<FocusInfo>();
	private boolean isCanMove = false;

	/**
	 * Index into focusInfos (already reduced modulo its size) of the last selected banner item.
	 */
	private int galleryCurrentPostion;
	/**
	 * Set by getHeadView; passed to the detail screen and used to pick which analytics event a
	 * banner click records.
	 */
	int countId;

	public FocusUtils(FragmentManager manager,
			Activity activity, Fragment fragment, boolean isShowLable,
			boolean isAutoSwitc, boolean isCanMove) {
		super();
		
		this.manager = manager;
		this.activity = activity;
		this.fragment = fragment;
		this.isShowLable = isShowLable;
		this.isAutoSwitc = isAutoSwitc;
		this.isCanMove = isCanMove;
	}
	
	/**
	 * The fragment must be nested in a RecommendMainFragment, because the parent is cast to it on
	 * every label click.
	 */
	OnClickListener focusLableClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(focusChoiceness)){
				((RecommendMainFragment)fragment.getParentFragment()).switchTopicFragment();
			}else if(v.equals(focusNecessary)){
				((RecommendMainFragment)fragment.getParentFragment()).switchNecessaryFragment();
			}else if(v.equals(focusNecessaryPlay)){
				((RecommendMainFragment)fragment.getParentFragment()).switchNecessaryPlayFragment();
			}
		}
	};

	@SuppressLint("NewApi")
	public View getHeadView(int countId) {
		this.countId = countId;
		view = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.focus_head, null);
		headerGallery = (HeaderGallery) view
				.findViewById(R.id.focus_gallery);
		headerGallery.setOnTouchListener(this);
			
		focusHeadDesc = (LinearLayout) view.findViewById(R.id.focus_des);
		focusLable = activity.getLayoutInflater().inflate(R.layout.focus_lable, null);
				
		// The gallery and description stay hidden until setSizeAndRefreshFocus supplies a
		// non-empty list.
		showOrHideGallery(false);
		BuildParams mParams = new BuildParams();
		mParams.setImgSize(Env.screenWidth, Env.screenWidth * 320 / 750);
		mParams.setFadeOut(true);
		mImageFetcher = ImageFetcherUtils.instanceImageFecher(activity, manager,
				mParams);
		mImageFetcher.setImageSize(Env.screenWidth, Env.screenWidth * 320 / 750);
		mImageFetcher.setLoadingImage(R.drawable.app_thumb_default_750_320);
		myHeaderAdapter = new MyHeaderAdapter(activity, focusInfos, mImageFetcher,isCanMove);
		headerGallery.setAdapter(myHeaderAdapter);
		headerGallery.setOnItemClickListener(focusHeadClickListener);
		headerGallery.setOnItemSelectedListener(focusHeadSelectedListener);
		if (isAutoSwitc) {
			headerGallery.startAutoSwitc();
		}
		initSwitchPoint(view);
		return view;
	}

	private void hideDownBody() {
		focusPoint.setVisibility(View.GONE);
		view.removeView(focusLable);
	}

	/**
	 * A view can have only one parent, so the label is detached from any earlier parent before
	 * being appended. This lets every refresh call this again safely.
	 */
	private void setLable(View view) {
		ViewGroup parent = (ViewGroup)focusLable.getParent();
		if(parent != null)
			parent.removeView(focusLable);
		((LinearLayout)view).addView(focusLable);
		
		// These lookups search the head view, which now contains the label just appended.
		focusChoiceness = view.findViewById(R.id.focus_choiceness);
		focusNecessary = view.findViewById(R.id.focus_necessary);
		focusNecessaryPlay = view.findViewById(R.id.focus_necessary_play);
		
		focusChoiceness.setOnClickListener(focusLableClickListener);
		focusNecessary.setOnClickListener(focusLableClickListener);
		focusNecessaryPlay.setOnClickListener(focusLableClickListener);
	}
	
	OnItemSelectedListener focusHeadSelectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Example: with 3 items, position 1073741820 gives 1073741820 % 3 = 0, so the first
			// dot is highlighted.
			if (focusInfos != null && focusInfos.size() > 0) {
				focusPoint.setCurrentFocuse(position
						% focusInfos.size(),
						R.drawable.focusphoto_point_default,
						R.drawable.focusphoto_point_current);
				galleryCurrentPostion = position
						% focusInfos.size();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	AdapterView.OnItemClickListener focusHeadClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Uses the same modulo mapping as selection. The gallery is only made visible for a
			// non-empty list.
			int itemIndex = position % focusInfos.size();
			FocusInfo information = focusInfos.get(itemIndex);
			if (information != null) {
				String infoId = information.getId();
				ProgressUtil.toAppDetail(infoId, activity,countId);
				// Only the two choice ids record an analytics event; other ids just open the
				// detail screen.
				if(countId == Env.APPLY_CHOICE){
					Logs.i("event", "应用精选APP点击量");
					Mofang.onEvent(activity, "apply_app", "精选APP点击量");
				}else if(countId == Env.GAME_CHOICE){
					Logs.i("event", "游戏精选APP点击量");
					Mofang.onEvent(activity, "game_app", "精选APP点击量");
				}
			}

		}
	};
	
	private void initSwitchPoint(View view) {
		focusPoint = (FocuseCircleView) view.findViewById(R.id.focus_point);
		// Dots start on index 0 until the first selection event arrives.
		focusPoint.setCurrentFocuse(0,
				R.drawable.focusphoto_point_default,
				R.drawable.focusphoto_point_current);
		// replaces the touch listener set in getHeadView so touches are not consumed
		headerGallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
	}


	public void showOrHideGallery(boolean isShow) {
		if (isShow) {
			focusHeadDesc.setVisibility(View.VISIBLE);
			headerGallery.setVisibility(View.VISIBLE);
		}else{
			focusHeadDesc.setVisibility(View.GONE);
			headerGallery.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Requires getHeadView to have run. The same list instance given to the adapter is cleared and
	 * refilled, not replaced.
	 */
	public void setSizeAndRefreshFocus(ArrayList<FocusInfo> infos){
		if(focusInfos.size() > 0)
			focusInfos.clear();
		focusInfos.addAll(infos);
		focusPoint.setCount(infos.size());
		// The gallery is positioned at this large index, and every use of it is reduced modulo the
		// item count.
		int oldPosition = 1073741820;
		headerGallery.setSelection(oldPosition);
		if (focusInfos.size() > 0) {
			showOrHideGallery(true);
		} else {
			showOrHideGallery(false);
		}
		// Moving is enabled only for two or more items.
		if (focusInfos.size() > 1) {
			myHeaderAdapter.setCanMove(true);
		} else {
			myHeaderAdapter.setCanMove(false);
		}
		if (isShowLable) {
			setLable(view);
		} else {
			hideDownBody();
		}
		// The adapter is notified last, after the list, visibility and move flag are all updated.
		myHeaderAdapter.notifyDataSetChanged();
	}
	
	

	/**
	 * Consumes every touch. It is registered on the gallery in getHeadView, then replaced by
	 * initSwitchPoint's listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return true;
	}
	public void ImageFetcherOnResume(){
		myHeaderAdapter.notifyDataSetChanged();
	}
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}
	/**
	 * Only replaces the field; the adapter keeps the fetcher it was given in getHeadView.
	 */
	public void setImageFetcher(ImageFetcher mImageFetcher) {
		this.mImageFetcher = mImageFetcher;
	}

}
