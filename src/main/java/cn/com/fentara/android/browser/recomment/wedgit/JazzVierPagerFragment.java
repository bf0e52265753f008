/*
 * Fragment that shows one banner image and opens an app detail page on tap. onCreateView inflates
 * focus_item only on its first call, loads imageUrl through the supplied fetcher, and tags the
 * view with tagId. Later calls return the same cached view after detaching it, so the image loads
 * once per instance. The tap handler sends tagId and counId to ProgressUtil.toAppDetail.
 */
package cn.com.fentara.android.browser.recomment.wedgit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.common.android.utils.Logs;

/**
 * 为JazzViewPager 用作viewpager的adapterFragment
 * 精彩应用焦点图 点播Fragment
 * 
 */
@SuppressLint("ValidFragment")
public class JazzVierPagerFragment extends BaseMultiImgFragment{
	
    
     private View view;
     String logTag = "tag";
     private String imageUrl;
     private FrameLayout.LayoutParams params;
     private String tagId;
     private int counId;
     private ImageFetcher fetcher;

     private LayoutInflater layoutInflater;
     private Activity activity;
	  
	public JazzVierPagerFragment(String imageUrl,FrameLayout.LayoutParams params,ImageFetcher fetcher,int countId,String tagId,Activity activity){
		 this.imageUrl = imageUrl;
		 this.params = params;
		 this.fetcher = fetcher;
		 this.counId = countId;
		 this.tagId = tagId;
		 this.activity = activity;
		 // The activity's inflater is kept here; onCreateView uses it and ignores the inflater it
		 // is passed.
		 layoutInflater = activity.getLayoutInflater();
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First call builds the view; later calls reuse it.
		if(view==null){
			view = layoutInflater.inflate(R.layout.focus_item, null);  
			initView();
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				// Clears every child of the old parent, which detaches the cached view so it can
				// be returned again.
				parent.removeAllViews();
			}
		}
		
		return view;
	}

	private void initView() {
		RecyclingImageView focusPhoto=(RecyclingImageView)view.findViewById(R.id.focus_photo);
     	focusPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
     	focusPhoto.setLayoutParams(params);
     	fetcher.loadImage(imageUrl, focusPhoto,Env.isSaveFlow);
     	// tagId is stored as the tag so clickListener can read it back as a String.
     	view.setTag(tagId);
     	view.setOnClickListener(clickListener);
	}
    
   

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logs.d(logTag, "被干了");
	}





	View.OnClickListener clickListener=new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		String id=(String)v.getTag();
    		ProgressUtil.toAppDetail(id, activity,counId);
    	}
    };
    
    

}
