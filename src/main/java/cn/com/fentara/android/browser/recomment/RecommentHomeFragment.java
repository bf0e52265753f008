/*
 * Shows a recommended-apps home page: a search bar with a scan button, a focus carousel header,
 * and a paged, pull-to-refresh list of downloadable items. onCreate builds the focus manager and
 * its image fetcher. onCreateView inflates the layout once and reuses it, and initView wires the
 * list, the listeners, and the download and install receivers. Pull gestures and the exception
 * view call loadData, which requests one page of JSON. The handler syncs with the download
 * database, merges the parsed items into recommendItemBeans and refreshes the adapter, and writes
 * to that shared list are synchronized on the list itself.
 */
package cn.com.fentara.android.browser.recomment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CustomBean;
import cn.com.fentara.android.browser.model.FocusInfo;
import cn.com.fentara.android.browser.model.RecommendHomeBean;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.adapter.DownLoadSimpleAdapter;
import cn.com.fentara.android.browser.recomment.business.RecommentHomeService;
import cn.com.fentara.android.browser.recomment.listener.BaseFragmentProcessListener;
import cn.com.fentara.android.browser.recomment.listener.InstallCallBack;
import cn.com.fentara.android.browser.recomment.wedgit.FocusManager;
import cn.com.fentara.android.browser.recomment.zxing.CaptureActivity;
import cn.com.fentara.android.browser.search.SearchActivity;
import cn.com.fentara.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.android.common.widget.PullToRefreshListView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadReceiver;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommentHomeFragment extends BaseMultiImgFragment
        implements BaseFragmentProcessListener, View.OnTouchListener {
    /**
     * Static, so the list view of the most recently built instance can be reached from outside the
     * fragment.
     */
    public static PullToRefreshListView listView = null;
    private View view;
    /**
     * Backing data for the adapter and the download receiver; both get this same object, so it is
     * only cleared and refilled, never replaced.
     */
    private List<DownloadFile> recommendItemBeans = new ArrayList<DownloadFile>();
    private LinearLayout exceptionView;
    private EditText searchEdittext;

    private FocusManager focusManager;
    private int countId;
    /**
     * Mode of the latest request; the JSON handler reads it to decide between appending and
     * replacing.
     */
    private boolean isLoadMore = false;
    /**
     * Static flag shared by every instance; it starts true so the first pull refresh is not
     * counted.
     */
    public static boolean isCount = true;
    /**
     * Page number of the latest request; pageCount below comes from the server and bounds
     * load-more.
     */
    private int pageNo = 1;
    private int pageCount;
    private ProgressBar progressBar;
    private DownLoadSimpleAdapter adapter;
    private RecommentHomeService homeService;
    private LinearLayout appSeachTop;
    private RelativeLayout searchFrame;
    /**
     * Key under which the install/uninstall receiver is registered here and unregistered in
     * onDestroy.
     */
    private String key = "RecommentHomeFragment";
    private TextView btnScan;

    private DownloadReceiver downloadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 设置图片加载的默认大小
        setLoadedImgSize(
                (int)getResources().getDimension(R.dimen.small_img_list_w),
                (int)getResources().getDimension(R.dimen.small_img_lis_h));
        super.onCreate(savedInstanceState);
        // 提示加载图片默认
        setLoadingImgSize((int) getResources().getDimension(R.dimen.big_img_list_bg_h), (int) getResources().getDimension(R.dimen.big_img_list_bg_h),
                R.drawable.app_listview_item_default);

        // 初始化焦点管理类
        focusManager = new FocusManager(getActivity(), this, true);
        // The carousel gets its own fetcher with a fixed 214 by 118 image size and its own
        // placeholder, separate from the list's imageFetcher.
        ImageFetcherUtils.BuildParams buildParams = new ImageFetcherUtils.BuildParams();
        buildParams.setImgSize(214, 118);
        ImageFetcher iconImageFetcher = ImageFetcherUtils.instanceImageFecher(
                getActivity(), getChildFragmentManager(), buildParams);
        iconImageFetcher.setLoadingImage(R.drawable.app_recommend_item_default);
        focusManager.setImageFeta(iconImageFetcher);

        // 设置统计机制id
        countId = Env.recommed_home;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        homeService = new RecommentHomeService(getActivity());
        // Inflates only on the first call. Later calls detach the cached view from its previous
        // parent so it can be returned and attached again, and they do not repeat initView.
        if (view == null) {
            view = inflater.inflate(R.layout.recommend_home_fragment, null);
            initView(view);
        } else {
            ViewGroup vp = (ViewGroup)view.getParent();
            if (vp != null) {
                vp.removeAllViewsInLayout();
            }
        }

        return view;
    }

    /** 初始化view */
    @Override
    public void initView(View view) {
        searchEdittext = (EditText)view.findViewById(R.id.search_edittext);
        searchEdittext.setFocusable(false);
        progressBar = (ProgressBar)view.findViewById(R.id.loading_progress);
        exceptionView = (LinearLayout)view.findViewById(R.id.exceptionView);
        listView = (PullToRefreshListView)view.findViewById(R.id.lv);
        appSeachTop = (LinearLayout)view.findViewById(R.id.seach_top);

        // The spinner stays visible until showOrHideExceptionView hides it after a response or a
        // failure.
        progressBar.setVisibility(View.VISIBLE);

        setSeachTop(appSeachTop);
        setListView();
        setListener();

        // By now setListView and setListener have run, so the adapter and pull listener exist; the
        // receivers registered next receive these same list and adapter instances.
        listView.showHeaderAndRefresh();
        // 注册广播
        downloadReceiver = DownloadUtils.registListener(getActivity(),
                recommendItemBeans, listView, adapter);

        // 注册安装卸载广播
        DownloadUtils.registerInstallAndUninstallReceiver(
                new InstallCallBack() {
                    // On each install or uninstall event, every item's status is recomputed
                    // through updateUi.
                    @Override
                    public void updataUI() {
                        // 刷新ui
                        updateUi(adapter, recommendItemBeans);

                    }
                }, getActivity(), key);
    }

    private void setSeachTop(LinearLayout appSeachTop) {
        searchFrame = (RelativeLayout)appSeachTop
                .findViewById(R.id.search_frame);
        btnScan = (TextView)appSeachTop
                .findViewById(R.id.btn_scan);
        btnScan.setOnClickListener(onClickListener);
    }

    /**
     * Recomputes each item's install status on a new thread while holding the list lock, so a
     * response handler cannot change the list mid-loop. It then posts notifyDataSetChanged to the
     * UI thread only if the activity still exists and is not finishing; otherwise the refresh is
     * dropped.
     */
    private void updateUi(final BaseAdapter adapter,
            final List<DownloadFile> downloadFiles) {
        Logs.i("msg", "刷新 ");
        // 局部刷新
        new Thread(new Runnable() {
            public void run() {
                synchronized (downloadFiles) {
                    // The size is read once inside the lock, which is safe because no other writer
                    // can run until the loop ends.
                    int j = downloadFiles.size();
                    for (int i = 0; i < j; i++) {
                        ProgressUtil.initInstallStatus(downloadFiles.get(i),
                                getActivity(), downloadFiles, i);
                    }
                }

                final Activity activity = getActivity();
                if (null != activity && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /** 设置listView */
    private void setListView() {
        {
            // 设置没有悬浮底部tab
            listView.setOpenFloat(false);

            // 实例化adapter
            adapter = new DownLoadSimpleAdapter(getActivity(),
                    recommendItemBeans, imageFetcher, 1, listView,
                    Env.recommed_home, null);

            listView.setTimeTag("RecommentHomeFragment");
            // The carousel header is added before setAdapter, the order that older ListView
            // versions require for header views.
            listView.addHeaderView(focusManager.getHeadView(Env.recommed_home));
            listView.setAdapter(adapter);
            // 设置有轮播图
            listView.setContainViewPager(true);
            // 下拉刷新
            listView.setPullRefreshEnable(true);
            // 上拉加载更多
            listView.setPullLoadEnable(true);

            listView.setHeaderDividersEnabled(true);
            listView.setFooterDividersEnabled(false);
        }
    }

    @Override
    public void setListener() {
        listView.setPullAndRefreshListViewListener(pullListener);
        searchFrame.setOnClickListener(onClickListener);
        searchEdittext.setOnClickListener(onClickListener);
        exceptionView.setOnClickListener(onClickListener);
    }

    /**
     * Dispatches on the clicked view. The search frame and edit text open search with the
     * statistics id, the exception view retries a full reload, and the scan button opens the
     * capture screen.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 搜索条
            if (v.equals(searchFrame) || v.equals(searchEdittext)) {
                Bundle bundle = new Bundle();
                bundle.putInt(Env.COUNT_ID, countId);
                IntentUtils.startActivity(getActivity(), SearchActivity.class,
                        bundle);
            }
            // 异常界面
            else if (v.equals(exceptionView)) {
                progressBar.setVisibility(View.VISIBLE);
                // A retry always restarts from page 1.
                loadData(false);
            } else if (v.equals(btnScan)) {
                IntentUtils.startActivity(getActivity(), CaptureActivity.class,
                        null);
            }
        }
    };

    @Override
    public void getBundle() {
    }

    /** 加载Data */
    @Override
    public void loadData(boolean isLoadMore) {
        // 记录当前页
        this.isLoadMore = isLoadMore;
        // For example, with pageNo 3 and pageCount 3, load-more marks the footer as having no more
        // data and sends no request; with pageNo 2 and pageCount 5, it advances to page 3.
        if (isLoadMore) {
            // 判断有没有更多数据
            if (pageNo >= pageCount) {
                listView.getmFooterView().isNoMoreData();
                return;
            }
            pageNo++;
        } else {
            pageNo = 1;
        }

        // The page number is appended directly after the base URL, so with pageNo 3 the URL ends
        // in "3&pageSize=10".
        String url = Interface.RECOMMET_HOME_URL + pageNo + "&pageSize=10";
        Logs.i("RecommentHomeFragment", "url=" + url);
        // The response may be served from the internal cache, using the lifetime value of 3600
        // given here.
        CacheParams cacheParams = new CacheParams(CacheManager.CACHE_INTERNAL,
                3600, true);
        AsyncDownloadUtils.getJson(getActivity(), url, cacheParams, getMessageHandle);
    }

    AsyncDownloadUtils.JsonHttpHandler getMessageHandle = new AsyncDownloadUtils.JsonHttpHandler() {
        @Override
        public void onSuccess(int statusCode, final JSONObject response) {
            // The response is parsed only inside the database-sync callback, so the parser
            // receives the stored download records together with the JSON.
            ProgressUtil.syncDataBase(new ProgressUtil.DataBaseListener() {
                @Override
                public void updataItem(List<DownloadFile> downloadFiles) {
                    RecommendHomeBean data = homeService.getRecommendHomeData(
                            response, downloadFiles);
                    ArrayList<DownloadFile> itemBeans = (ArrayList<DownloadFile>)data
                            .getData();
                    ArrayList<FocusInfo> focus = (ArrayList<FocusInfo>)data
                            .getFocus();
                    ArrayList<CustomBean> customBean = (ArrayList<CustomBean>)data
                            .getCustom();
                    // pageCount is overwritten on every success, including load-more pages, so the
                    // bound used by loadData follows the latest response.
                    pageCount = data.getPageCount();
                    int pageSize = data.getPageSize();

                    synchronized (recommendItemBeans) {
                        // 刷新数据
                        if (null != itemBeans && itemBeans.size() > 0) {
                            // 加载更多
                            if (isLoadMore) {
                                recommendItemBeans.addAll(itemBeans);
                            } else {
                                // 清除数据源
                                if (null != recommendItemBeans
                                        && recommendItemBeans.size() > 0) {
                                    recommendItemBeans.clear();
                                }

                                // 刷新焦点信息
                                focusManager.refreshFocus(focus, customBean);

                                // 加载数据
                                recommendItemBeans.addAll(itemBeans);

                                // For example, with pageSize 10, a first page of 7 items disables
                                // pull-to-load, while 10 items keep it enabled.
                                if (itemBeans.size() < pageSize) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }
                            }
                        }
                    }
                    // 显示或隐藏界面
                    showOrHideExceptionView();
                    adapter.notifyDataSetChanged();
                    // Records the page that last loaded successfully, so a failed request can roll
                    // pageNo back to it.
                    tempPageNo = pageNo;
                }
            }, getActivity());

        }

        @Override
        public void onFailure(Context context,Throwable error, String content) {
           super.onFailure(context, error, content);
            // The footer is hidden and the list is left as it was.
            listView.getmFooterView().hide();
            // loadData advanced pageNo before sending the request. For example, a failed load-more
            // from page 2 to page 3 puts pageNo back to 2, so the next load-more asks for page 3
            // again.
            pageNo=tempPageNo;
            showOrHideExceptionView();
        }
    };
    private int tempPageNo = 0;

    PullToRefreshListView.PullAndRefreshListViewListener pullListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // Counts every refresh except the first one made while isCount is still true; after
            // that the static flag stays false for all instances.
            if (!isCount)
                CountUtils.incCounterAsyn(countId);
            isCount = false;
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    @Override
    public void onDestroyView() {
        ((RecommendMainFragment)getParentFragment()).removeAllFragment();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the carousel and redraws its adapter, and records a page view in statistics on
        // every resume.
        focusManager.getAdapter().notifyDataSetChanged();
        Logs.i("path", "推荐");
        Mofang.onResume(getActivity(), "推荐");
        // Passes the list's last refresh time, the list itself and 10 to ProgressUtil.isRefresh.
        ProgressUtil.isRefresh(listView.getRefreshTime(), listView, 10);
        CountUtils.incCounterAsyn(countId);
        focusManager.onResumue();
    }

    @Override
    public void onPause() {
        super.onPause();
        focusManager.onPouse();
        Mofang.onPause(getActivity());
    }

    /** 显示或隐藏异常页 */
    private void showOrHideExceptionView() {
        // Called after every response and failure, so the spinner is hidden in both cases and
        // stopLoad ends the pull animation.
        progressBar.setVisibility(View.INVISIBLE);
        if (null != recommendItemBeans && recommendItemBeans.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.GONE);

        } else {
            listView.setVisibility(View.GONE);
            exceptionView.setVisibility(View.VISIBLE);
        }
        listView.stopLoad();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch that reaches the root view, so touches do not pass through to views
        // behind the fragment.
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers registered in initView; the install receiver is found again
        // by the same key.
        DownloadUtils.unRegistRecveive(this.getActivity(), downloadReceiver);
        DownloadUtils.unregisterInstallAndUninstallReceiver(key);
        super.onDestroy();
    }

}
