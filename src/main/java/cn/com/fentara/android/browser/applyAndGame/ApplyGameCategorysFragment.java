/*
 * Shows a grid of app or game categories, choosing between them by the name argument, from a local
 * config JSON. getInstance sets the fields and the arguments Bundle, and onCreate restores the
 * fields from the Bundle when the instance was recreated. The first onCreateView inflates the
 * layout, wires the grid and loads data, and later calls reuse that view. loadData reads the
 * internal config file and falls back to the assets copy. addData parses it into the shared beans
 * list and switches between the grid and the exception view. Tapping a category opens the category
 * list screen, and tapping the exception view reloads.
 */
package cn.com.fentara.android.browser.applyAndGame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.applyAndGame.adatper.CategoryAdapter;
import cn.com.fentara.android.browser.applyAndGame.business.ApplyGameBusiness;
import cn.com.fentara.android.browser.model.ApplyGameCategorysBean;
import cn.com.fentara.android.browser.model.ApplyGameCategorysData;
import cn.com.fentara.android.browser.module.BaseMultiImgFragment;
import cn.com.fentara.android.browser.recomment.listener.BaseFragmentProcessListener;
import cn.com.fentara.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.InternalConfigUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyGameCategorysFragment extends BaseMultiImgFragment implements BaseFragmentProcessListener, View.OnTouchListener {
    private int layoutId;
    private View view;
    private CategoryAdapter adapter;
    private List<ApplyGameCategorysData> beans = new ArrayList<ApplyGameCategorysData>();
    private LinearLayout exceptionView;
    private ProgressBar progressBar;
    private String url;
    private String name;
    /**
     * Each file name serves both as the internal config name and as the asset name used by the
     * fallback.
     */
    public static String applyLoalName = "apply_categorys_url.config";//本地应用分类
    public static String gameLoalName = "game_categorys_url.config";//本地游戏分类
    private ApplyGameBusiness applyGameBusiness;
    private GridView gv;
    private String json;
    /**
     * 点击统计id
     */
    private int countId;

    /**
     * Direct field assignment covers this instance. The Bundle copy is what onCreate reads when
     * the system recreates the fragment through its default constructor.
     */
    public static ApplyGameCategorysFragment getInstance(String url, int layoutId, String name, int countId) {
        ApplyGameCategorysFragment categorysFragment = new ApplyGameCategorysFragment();
        categorysFragment.url = url;
        categorysFragment.layoutId = layoutId;
        categorysFragment.name = name;
        categorysFragment.countId = countId;
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("layoutId", layoutId);
        args.putString("name", name);
        args.putInt("countId", countId);
        categorysFragment.setArguments(args);
        return categorysFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A null name marks an instance whose fields were not set through getInstance.
        if (name == null && args != null) {
            url = args.getString("url");
            layoutId = args.getInt("layoutId");
            name = args.getString("name");
            countId = args.getInt("countId");
        }
        applyGameBusiness = new ApplyGameBusiness(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so initView and the first load run once per fragment instance. A
        // reused view is detached from its old parent because a view cannot be added to two
        // parents.
        if (view == null) {
            view = inflater.inflate(layoutId, null);
            initView(view);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return view;

    }

    @Override
    public void initView(View view) {

        progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        exceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);
        // "game" picks the game grid, and any other name picks the apply grid; name must be
        // non-null here.
        if (name.equals("game")) {
            gv = (GridView) view.findViewById(R.id.game_gv);
        } else {
            gv = (GridView) view.findViewById(R.id.apply_gv);
        }

        setGridView();
        setListener();
        loadData(false);

    }

    private void setGridView() {
        // The adapter wraps the same beans list, so addData only appends to the list and notifies
        // the adapter.
        adapter = new CategoryAdapter(beans, getActivity());
        gv.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        gv.setOnItemClickListener(onItemClickListener);
        exceptionView.setOnClickListener(onClickListener);
    }


    @Override

    public void loadData(boolean isLoadMore) {
        // Any exception from the internal read or from parsing in addData leads to the assets
        // copy. If that also throws a JSONException, the views are left as they were, and the
        // progress bar is not hidden.
        try {

        if (name.equals("game")) {
            json = InternalConfigUtil.getStringByFile(getActivity(),
                    gameLoalName);
        } else {
            json = InternalConfigUtil.getStringByFile(getActivity(),
                    applyLoalName);
        }
        addData();
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the bundled config in assets
            try {
            if (name.equals("game")) {
                json = ResourceUtils
                        .geFileFromAssets(getActivity(),
                                gameLoalName);
            } else {
                json = ResourceUtils
                        .geFileFromAssets(getActivity(),
                                applyLoalName);
            }
            addData();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * A null bean or an empty category list leaves beans unchanged, but the views still refresh,
     * so an empty result shows the exception view.
     */
    private void addData() throws JSONException {
        ApplyGameCategorysBean categorysBean = applyGameBusiness
                .getApplyGameCategorysBean(new JSONObject(
                        json));
        if (categorysBean != null) {
        List<ApplyGameCategorysData> list = categorysBean
                .getCategorys();
            if (list != null && list.size() > 0)
        beans.addAll(list);
        }
        adapter.notifyDataSetChanged();
        showOrHideExceptionView();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The item is read from the clicked grid's own adapter at the tapped position.
            CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
            ApplyGameCategorysData data = (ApplyGameCategorysData) adapter
                    .getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", data.getId());
            Logs.i("msg", "点击id"+countId);
            // The click statistics id travels with the category id to the list activity.
            bundle.putInt(Env.COUNT_ID, countId);
            IntentUtils.startActivity(getActivity(),
                    ApplyOrGameCategorysListActivity.class, bundle);

        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The exception view is shown only when beans is empty, so reloading here does not
            // append duplicates.
            if (v.equals(exceptionView)) {
                progressBar.setVisibility(View.VISIBLE);
                loadData(false);
            }
        }
    };

    public void setCountId(int countId) {
        this.countId = countId;
    }


    @Override
    public void onResume() {
        super.onResume();
        // gv is null until the view has been created.
        if (gv != null) {
            gv.requestFocus();
        }
    }


    @Override
    public void getBundle() {
        // Only url is refreshed, and the arguments must have been set, as getInstance does.
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        Logs.i("msg", url);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showOrHideExceptionView() {
        // The progress bar is hidden after every completed parse. The grid shows if any category
        // loaded, otherwise the exception view shows.
        progressBar.setVisibility(View.INVISIBLE);
        if (beans != null && beans.size() > 0) {
            gv.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.GONE);
        } else {
            gv.setVisibility(View.GONE);
            exceptionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every touch on any view this listener is attached to.
        return true;
    }

}
