/*
 * Runs a banner carousel. A ViewPager with an effectively endless page count maps each page onto
 * focusInfos by modulo, and a dot indicator follows page changes. A Handler runnable advances one
 * page every moveDuration ms. Touch down or move pauses the auto-scroll and touch up resumes it;
 * onPouse and onResumue give the host the same control. refreshFocus is the data entry point: it
 * pauses, refills the list, shows or hides the pager and the three-tile label row, moves to the
 * first banner and restarts the timer. getHeadView returns the inflated root for embedding.
 */
package cn.com.fentara.android.browser.recomment.wedgit;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CustomBean;
import cn.com.fentara.android.browser.model.FocusInfo;
import cn.com.fentara.android.browser.recomment.RecommendMainFragment;
import cn.com.fentara.android.browser.recomment.RecommentHomeFragment;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.browser.utils.URIUtils;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.ui.FocuseCircleView;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 焦点图更新使用 需要构造viewpager需要的view
 *
 */
public class FocusManager{

    /**
     * Shared by the adapter, the page listener and refreshFocus; refreshFocus clears and refills
     * this same list instead of replacing it.
     */
    private List<FocusInfo> focusInfos=new ArrayList<FocusInfo>();
    private MyViewPager viewPager;
    private FocuseCircleView cv;
    /**
     * Delay in milliseconds between automatic page advances, used by both initTimer and onResumue.
     */
    private int moveDuration=4000;
    private Activity activity;
    private View view;
    private ImageFetcher fetcher;
    private FrameLayout.LayoutParams params;
    /**
     * Set by getHeadView and passed to ProgressUtil.toAppDetail when a banner without a protocol
     * is tapped.
     */
    private int counId;
    private Fragment fragment;
    private FrameLayout focusNecessaryLayout;
    private FrameLayout focusChoicenessLayout;
    private FrameLayout focusNecessaryPlayLayout;
    private View focusLable;
    private ImageView focusChoiceness;
    private ImageView focusNecessary;
    private ImageView focusNecessaryPlay;
    private int imageWidth;
    private MyPageAdapter adapter;
    /**
     * Starting page; with the huge page count this leaves 100 pages to swipe left before index 0.
     */
    private int initPosition = 100;
    /**
     * Chooses between showLable and hideLable on each refreshFocus.
     */
    private boolean isShowLable;
    private List<JazzVierPagerFragment> fragments;
   
    /**
     * stopMove is called on touch down and move; reMove is called at the end of every touch event,
     * including those.
     */
    public interface StopMoveListener{
    	public void stopMove();
    	public void reMove();
    }
    private StopMoveListener stopMoveListener;
    
    public void setStopMoveListener(StopMoveListener stopMoveListener) {
		this.stopMoveListener = stopMoveListener;
	}
    
    private int defaultResId=R.drawable.focusphoto_point_default;
	private int currentResId=R.drawable.focusphoto_point_current;
	/**
	 * Banner height at a 750:320 ratio of screen width, e.g. 1080 * 320 / 750 = 460 after integer
	 * division.
	 */
	private int hight=Env.screenWidth*320/750;
	private int downloadingImgId = R.drawable.app_thumb_default_750_320;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper; any message scrolls
	 * smoothly to currentPosition.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
				viewPager.setCurrentItem(currentPosition,true);
		}
	};
	/**
	 * Target page: incremented by the timer, overwritten by onPageSelected, realigned by
	 * refreshFocus.
	 */
	private int currentPosition = initPosition;
	private Runnable scrollRunnable;

	/**
	 * Separate fetcher used only for label icons in updateViewAndEvent, so setImageFeta must run
	 * before refreshFocus passes CustomBean entries with labels shown.
	 */
	private ImageFetcher imageFetcher;
	
	public void setImageFeta(ImageFetcher imageFetcher){
		this.imageFetcher = imageFetcher;
	}
	
	/**
	 * Order matters: initView creates viewPager and cv, which the timer's message and
	 * initSwitchPoint use. The auto-scroll timer starts here, before any data exists.
	 */
	public FocusManager(final Activity activity,Fragment fragment,boolean isShowLable){
		this.activity=activity;
		this.fragment=fragment;
		this.isShowLable=isShowLable;
		if(fragments == null){
			fragments = new ArrayList<JazzVierPagerFragment>();
		}
		// Three label tiles share the width left after 44dp, e.g. 1080px at density 3: (1080 -
		// 132) / 3 = 316.
		imageWidth = (Env.screenWidth - DisplayUtils.convertDIP2PX(activity, 44))/3;
		
		params=new FrameLayout.LayoutParams(Env.screenWidth, hight);
		
		initView(activity, fragment);
		initTimer();
		initSwitchPoint();

	}
	/**
	 * 设置不同的imagefecher 可以使用不通的显示方式
	 * @param activity
	 * @param fragment
	 */
	private void setImageFetcher(Activity activity, Fragment fragment){
		ImageFetcherUtils.BuildParams buildParam = new ImageFetcherUtils.BuildParams();
		buildParam.setImgSize(Env.screenWidth, hight);
		buildParam.setFadeOut(true);
		fetcher=ImageFetcherUtils.instanceImageFecher(activity, fragment.getChildFragmentManager(), buildParam);
		fetcher.setLoadingImage(downloadingImgId);
	}
	
	private void initView(final Activity activity,Fragment fragment){
		setImageFetcher(activity, fragment);
		view=activity.getLayoutInflater().inflate(R.layout.my_viewpager, null);
		viewPager=(MyViewPager)view.findViewById(R.id.view_pager);
		cv=(FocuseCircleView)view.findViewById(R.id.cv);
		// Inflated detached; it joins the root layout only when showLable adds it.
		focusLable = activity.getLayoutInflater().inflate(R.layout.focus_lable, null);  
		adapter=new MyPageAdapter();
		
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(Env.screenWidth, hight);
		viewPager.setLayoutParams(params);
		viewPager.setAdapter(adapter);
		// The page listener is attached after this jump, so the initial move to page 100 does not
		// fire onPageSelected.
		viewPager.setCurrentItem(initPosition);	
		viewPager.setOnPageChangeListener(onPageChangeListener);
		viewPager.setOnTouchListener(onTouchListener);
	}

	public ViewPager getViewPager(){
		return viewPager;
	}  

	private void initSwitchPoint(){
		cv.setCurrentFocuse(0,defaultResId,currentResId);
	}

	/**
	 * Hides the pager and dots until refreshFocus finds data.
	 */
	public View getHeadView(int countId){
	   counId=countId;
       showOrHideGallery(false);
	   return view;
	}
	
	/**
	 * Removes only the pending runnable; a scroll message already sent still moves one page.
	 */
	public void onPouse(){
		if(handler!=null&&scrollRunnable!=null){
			handler.removeCallbacks(scrollRunnable);
		}
	}
	
	public void onResumue(){
		if(handler!=null&&scrollRunnable!=null){
			// Removing before posting keeps a single pending tick, so repeated calls do not stack
			// into faster scrolling.
			handler.removeCallbacks(scrollRunnable);
			handler.postDelayed(scrollRunnable, moveDuration);
		}
	}

	/**
	 * The runnable reschedules itself first, then bumps currentPosition and sends a message so
	 * handleMessage scrolls. The loop repeats every moveDuration ms until onPouse removes it.
	 */
	private void initTimer(){
		scrollRunnable=new Runnable(){
			@Override
			public void run() {
				onResumue();
				currentPosition ++;
				handler.sendMessage(new Message());
				}
		};
		handler.postDelayed(scrollRunnable, moveDuration);
	}
    public void setCurrentResId(int currentResId) {
		this.currentResId = currentResId;
	}
    
    public void setDefaultResId(int defaultResId) {
		this.defaultResId = defaultResId;
	}
    
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		 int action = event.getAction();
		 // Stops the host list from taking horizontal drags. Returning false below lets the pager
		 // still handle the event itself.
		 RecommentHomeFragment.listView.requestDisallowInterceptTouchEvent(true);
		 switch (action) {
		 case MotionEvent.ACTION_DOWN:
			 onPouse();
			 if(stopMoveListener != null){
					stopMoveListener.stopMove();
			 }
		   break;
		 case MotionEvent.ACTION_UP:
			 onResumue();
		    break;
		 case MotionEvent.ACTION_MOVE:
			 onPouse();
			 if(stopMoveListener != null){
					stopMoveListener.stopMove();
			 }
			break;
		 // Any other action, such as cancel, also resumes auto-scroll.
		 default:
			 onResumue();
			 break;
		}
		if(stopMoveListener != null){
			stopMoveListener.reMove();
		}
		return false;
	}
	};

   ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
	
	@Override
	public void onPageSelected(int position) {
		// The guard avoids modulo by zero. Example: 5 banners, page 103 gives dot 3. Storing the
		// page lets the timer continue from where the user swiped.
		if(focusInfos!=null&&focusInfos.size()>0){
			cv.setCurrentFocuse(position%focusInfos.size(),defaultResId,currentResId);
			currentPosition = position;
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		
	}
	};

    /**
     * Simulates an endless loop: getCount is Integer.MAX_VALUE and instantiateItem wraps the
     * position by modulo. POSITION_NONE makes notifyDataSetChanged rebuild every page, so
     * refreshed data appears.
     */
    public class MyPageAdapter extends PagerAdapter {
    	private View view;
        public MyPageAdapter(){
		    params=new FrameLayout.LayoutParams(Env.screenWidth, hight);

        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// With no data nothing is added; the method returns the view kept from the last call,
        	// which is null before any page is built.
        	if(focusInfos==null||focusInfos.size()<=0){
		    Logs.i("pconline", "  instantiateItem   null");
        	}
        	else{
			// e.g. 5 banners, page 102 shows item 2.
			position%=focusInfos.size(); 
     	    view = activity.getLayoutInflater().inflate(R.layout.focus_item, null);  
	    	RecyclingImageView focusPhoto=(RecyclingImageView)view.findViewById(R.id.focus_photo);
	    	focusPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    	focusPhoto.setLayoutParams(params);
	    	String imgUrl = focusInfos.get(position).getImage();
	    	// Appends a timestamp so each load's URL differs. It uses & when a query already
	    	// exists past index 0, so "a.jpg" becomes "a.jpg?t=…" and "a.jpg?x=1" becomes
	    	// "a.jpg?x=1&t=…".
	    	if(imgUrl.lastIndexOf("?") > 0){
	    		 imgUrl = imgUrl+"&t="+System.currentTimeMillis();
	    	}else{
	    		 imgUrl = imgUrl+"?t="+System.currentTimeMillis();
	    	}
	    	fetcher.loadImage(imgUrl, focusPhoto,Env.isSaveFlow);
	     	// clickListener reads this FocusInfo back from the tag.
	     	view.setTag(focusInfos.get(position));
	    	view.setOnClickListener(clickListener);   	
     	    container.addView(view);
        	}
        return view;
        }  

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;  
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int arg1, Object obj) {
            ((ViewPager) container).removeView((View) obj);
        }
        
        @Override
	    public int getItemPosition(Object object) {
	    	return POSITION_NONE;
	     }
    }
   
    /**
     * A non-blank protocol is dispatched as a URL; otherwise the app detail opens by id with
     * counId.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FocusInfo focuse=(FocusInfo)v.getTag();
			if(focuse != null){
				if(focuse.getProtocol() != null && focuse.getProtocol().trim().length() > 0){
					URIUtils.dispatchByUrl(activity, null, focuse.getProtocol());
				}else{
					ProgressUtil.toAppDetail(focuse.getId(), activity,counId);
				}
			}
		}
    };
 
    public MyPageAdapter getAdapter() {
		return adapter;
	}
    
    public void setAdapter(MyPageAdapter adapter) {
		this.adapter = adapter;
	} 
    
    public List<FocusInfo> getFocusInfos() {
		return focusInfos;
	}
    public void setFocusInfos(List<FocusInfo> focusInfos) {
		this.focusInfos = focusInfos;
	}
 
 /**
  * 数据更新的时候，需要调用 setCount（）更新焦点图个数，同时需要调用adapter刷新界面
  */
  public void refreshFocus(ArrayList<FocusInfo> focusInfos,ArrayList<CustomBean> customBean){
	  // Pauses first so no tick scrolls while the list is swapped; onResumue at the end restarts
	  // it.
	  onPouse();
    if(this.focusInfos.size()>0){
	 this.focusInfos.clear();
    }
    this.focusInfos.addAll(focusInfos);
    cv.setCount(focusInfos.size());
    if(this.focusInfos.size()>0){
    	showOrHideGallery(true);
    }else{
       showOrHideGallery(false);
    }
    // hideLable runs after showOrHideGallery, so with labels off the dot indicator ends hidden
    // even when banners exist.
    if(isShowLable){
    	showLable(view, customBean);
    }else{
    	hideLable();
    }
    if(fragments.size()>0){
    	fragments.clear();
    }
    // an empty list has no position to align to
    if(focusInfos.size()>0){
    	// Rounds the page down to a multiple of the list size, so the jump lands on item 0 and dot
    	// 0. Example: 5 banners, currentPosition 103: (103 + 100) % 5 = 3, currentPosition becomes
    	// 100, the pager goes to page 200, and 200 % 5 = 0.
    	currentPosition -= (currentPosition + initPosition) % focusInfos.size();
    	cv.setCurrentFocuse((currentPosition + initPosition)%focusInfos.size(),defaultResId,currentResId);
    }
    // POSITION_NONE makes this rebuild all pages with the new data before the jump below.
    adapter.notifyDataSetChanged();
    viewPager.setCurrentItem(currentPosition+initPosition,false);
    onResumue();
  }
  
  private void hideLable(){
	  cv.setVisibility(View.GONE);
	  ((LinearLayout)view).removeView(focusLable);
  }  
  
  
  /**
   * Detaches focusLable from any old parent first, because adding a view that still has a parent
   * throws. That makes repeated refreshes possible. Tile height is imageWidth * 118 / 214, e.g.
   * 316 gives 174, and the middle tile has 10dp side margins.
   */
  private void showLable(View view,ArrayList<CustomBean> customBean){
	  ViewGroup group = (ViewGroup)focusLable.getParent();  
	  if(group!=null){  
	       group.removeView(focusLable);  
	  } 
	  ((LinearLayout)view).addView(focusLable);
	  LinearLayout.LayoutParams fpl = new LinearLayout.LayoutParams(imageWidth, imageWidth*118/214);
	  LinearLayout.LayoutParams fp2 = new LinearLayout.LayoutParams(imageWidth, imageWidth*118/214);
	  fp2.setMargins(DisplayUtils.convertDIP2PX(activity, 10), 0, DisplayUtils.convertDIP2PX(activity, 10), 0);
	  LinearLayout.LayoutParams fp3 = new LinearLayout.LayoutParams(imageWidth, imageWidth*118/214);
	  focusChoicenessLayout = (FrameLayout) view.findViewById(R.id.focus_choiceness_layout);
	  focusChoicenessLayout.setLayoutParams(fpl);
	  focusNecessaryLayout = (FrameLayout) view.findViewById(R.id.focus_necessary_layout);
	  focusNecessaryLayout.setLayoutParams(fp2);
	  focusNecessaryPlayLayout = (FrameLayout) view.findViewById(R.id.focus_necessary_play_layout);
	  focusNecessaryPlayLayout.setLayoutParams(fp3);
	  focusChoiceness = (ImageView) view.findViewById(R.id.focus_choiceness);
	  focusChoiceness.setImageResource(R.drawable.recommend_focus_choiceness);
	  focusNecessary= (ImageView) view.findViewById(R.id.focus_necessary);
	  focusNecessary.setImageResource(R.drawable.recommend_focus_necessary);
	  focusNecessaryPlay= (ImageView) view.findViewById(R.id.focus_necessary_play);
	  focusNecessaryPlay.setImageResource(R.drawable.recommend_focus_necessary_play);
	  // Default taps switch tabs in the parent fragment; matching CustomBean entries below replace
	  // these listeners.
	  focusChoicenessLayout.setOnClickListener(focusLableClickListener);
	  focusNecessaryLayout.setOnClickListener(focusLableClickListener);
	  focusNecessaryPlayLayout.setOnClickListener(focusLableClickListener);
	  // Positions 1, 2 and 3 map to the three tiles and other values are ignored. If a position
	  // repeats, the last entry's click handler wins.
	  if(customBean!=null&&customBean.size()>0){
		  int j = customBean.size();
		  for(int i=0;i<j;i++){
			  CustomBean customB = customBean.get(i);
			  if(customB.getPosition() == 1){
				  updateViewAndEvent(focusChoicenessLayout, focusChoiceness, customB); 
			  }else if(customB.getPosition() == 2){
				  updateViewAndEvent(focusNecessaryLayout, focusNecessary, customB); 
			  }else if(customB.getPosition() == 3){
				  updateViewAndEvent(focusNecessaryPlayLayout, focusNecessaryPlay, customB); 
			  }
		  }
	  }
  }
  
  /**
   * Loads the icon through imageFetcher, not the banner fetcher, and makes a tap dispatch the
   * bean's protocol URL.
   */
  private void updateViewAndEvent(FrameLayout view, ImageView imageview,final CustomBean bean){
	  imageFetcher.loadImage(bean.getIcon(), imageview);
	  view.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			URIUtils.dispatchByUrl(activity, null, bean.getProtocol());
			
		}
	});
	 
  }
  
  /**
   * Matches the tapped tile by equality and casts the parent fragment to RecommendMainFragment to
   * switch tabs.
   */
  View.OnClickListener focusLableClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.equals(focusChoicenessLayout)){
				((RecommendMainFragment)fragment.getParentFragment()).switchTopicFragment();
			}else if(v.equals(focusNecessaryLayout)){
				((RecommendMainFragment)fragment.getParentFragment()).switchNecessaryFragment();
			}else if(v.equals(focusNecessaryPlayLayout)){
				((RecommendMainFragment)fragment.getParentFragment()).switchNecessaryPlayFragment();
			}
		}
  };
  
/**
 * Toggles the pager and dots together; the label row is left as it is.
 */
public void showOrHideGallery(boolean b){
	  if(b){
		  viewPager.setVisibility(View.VISIBLE);
		  cv.setVisibility(View.VISIBLE); 
	  }else{
		 viewPager.setVisibility(View.GONE);
		 cv.setVisibility(View.GONE);
	  }
  }


public void setHight(int hight) {
	this.hight = hight;
}

public void setDownloadingImgId(int downloadingImgId) {
	this.downloadingImgId = downloadingImgId;
}

}
