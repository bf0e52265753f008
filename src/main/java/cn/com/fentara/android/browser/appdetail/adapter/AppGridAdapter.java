/*
 * Feeds a single-row grid of app entries. Each entry shows an icon, a name and a download button
 * whose text, colours and enabled state follow the entry's download status. setDatas must be
 * called before the grid is shown: it stores the list and sizes the grid so each entry gets a
 * quarter of the screen width. One shared click listener handles the icon cover, which opens the
 * detail screen for that app's id, and the button, which installs, launches or starts a download
 * depending on status. When download progress is reported, updateDataAndView copies the new state
 * into the matching entry and redraws only that visible cell.
 */
package cn.com.fentara.android.browser.appdetail.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.appdetail.AppDetailActivity;
import cn.com.fentara.android.browser.recomment.listener.LunchAppListener;
import cn.com.fentara.android.browser.recomment.wedgit.MyGridView;
import cn.com.fentara.android.browser.setting.DownloadSettingUtil;
import cn.com.fentara.android.browser.utils.CountUtils;
import cn.com.fentara.android.browser.utils.ProgressUtil;
import cn.com.fentara.android.common.config.Env;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.example.tuesday.down.DownloadFile;
import com.example.tuesday.down.DownloadUtils;
import com.velrelin.android.basic.Mofang;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    private Activity activity;
    private ImageFetcher imageFetcher;
    private List<DownloadFile> appItems;
    private MyGridView gridView;
    /**
     * Counter id passed on to the detail screen. When it is above zero, it is also incremented on
     * each fresh download click; zero or less skips the counter.
     */
    private int countId;

    public AppGridAdapter(Activity activity, ImageFetcher imageFetcher, int countId) {
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.countId = countId;

    }

    /**
     * The list must be non-null, because initGridViewWidth reads its size right away; the adapter
     * keeps this very list and later writes status changes into its entries.
     */
    public void setDatas(List<DownloadFile> appItems, MyGridView gridView) {
        this.appItems = appItems;
        initGridViewWidth(gridView);
    }

    private void initGridViewWidth(MyGridView gridView) {
        this.gridView = gridView;
        // Each column is a quarter of the screen less a 20dp margin; e.g. a 1080px screen at
        // density 3 gives (1080 - 60) / 4 = 255px, so six apps make a 1530px-wide grid.
        int perGridWidth = (Env.screenWidth - DisplayUtils.convertDIP2PX(activity, 20)) / 4;

        android.view.ViewGroup.LayoutParams para;
        para = gridView.getLayoutParams();
        para.width = perGridWidth * appItems.size();
        gridView.setLayoutParams(para);
        // One column per item keeps all apps on a single row.
        gridView.setNumColumns(appItems.size());
    }

    @Override
    public int getCount() {
        return appItems == null ? 0 : appItems.size();
    }

    /**
     * Rows are read straight from appItems by position, so no item or id is exposed here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflated rows carry their holder as tag, so a recycled row skips the findViewById
        // lookups.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.app_detail_grid_item, null);
            viewHolder = new ViewHolder();
            // 初始化item的组件
            viewHolder.appIcon = (RecyclingImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.appIconCover = (ImageView) convertView.findViewById(R.id.app_icon_cover);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.app_name);
            viewHolder.loadButton = (TextView) convertView.findViewById(R.id.app_load_btn);

            // Both views share one listener, which tells them apart by view id.
            viewHolder.appIconCover.setOnClickListener(clickListener);
            viewHolder.loadButton.setOnClickListener(clickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 加载完整的数据
        DownloadFile appItem = appItems.get(position);
        imageFetcher.loadImage(appItem.getIconUrl(), viewHolder.appIcon, Env.isSaveFlow);
        viewHolder.appName.setText(Html.fromHtml(appItem.getName()).toString());
        // 给button设置状态
        setButtonView(position, viewHolder.loadButton);

        // The tags carry what the listener needs: the cover holds the app id string and the button
        // holds the list position, and the casts in onClick depend on these types.
        viewHolder.appIconCover.setTag(appItem.getId());
        viewHolder.loadButton.setTag(position);
        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.app_icon_cover) {
                Intent intent = new Intent(activity, AppDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", (String) v.getTag());
                bundle.putInt(Env.COUNT_ID, countId);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_fade_in, R.anim.sham_translate);
            } else {
                if (v.getId() == R.id.app_load_btn) {
                    // The position comes from the tag set in getView, and the entry is reread here
                    // so the status is the current one rather than the one at bind time.
                    int tag = (Integer) v.getTag();
                    DownloadFile appItem = appItems.get(tag);
                    int status = appItem.getStatus();
                    // 说明已经下载完毕，需要点击安装
                    if (status == 4) {
                        ProgressUtil.installApp(activity, appItem);
                    } else if (status == 5) {
                        ProgressUtil.luachApp(activity, appItem, new LunchAppListener() {

                            @Override
                            public void lunchSuccess() {
                            }

                            @Override
                            public void lunchFailure() {
                                // When launching fails, the button is redrawn from the entry's
                                // current status.
                                setButtonView((Integer) v.getTag(), (TextView) v);
                            }
                        });
                    } else if (DownloadSettingUtil.canDownload(activity)) {
                        // For status 0 or -1 the button switches at once to the status-1 label and
                        // is disabled before the download call, and only these first clicks record
                        // the click event and, when countId is positive, the counter.
                        if (status == 0 || status == -1) {
                            ((TextView) v).setText(DownloadUtils.getDisplayFromStatus(1));
                            v.setEnabled(false);
                            Mofang.onEvent(activity, "download_click", appItem.getName());

                            // 上传点击下载的统计
                            if (countId > 0) {
                                CountUtils.incCounterAsyn(countId);
                            }
                        }
                        // Reached for every permitted status other than 4 and 5, not only 0 and
                        // -1.
                        DownloadUtils.onClickDown(activity, appItem);
                    }
                }
            }
        }
    };

    /**
     * Maps status to text and style: 2 shows the percentage of current over total length, -1 shows
     * the fixed update label, and any other status takes its label from DownloadUtils; 4 and 5 are
     * green, -1 yellow, the rest blue; only status 1 ends with the button disabled.
     */
    private void setButtonView(int position, TextView loadButton) {
        DownloadFile downloadFile = appItems.get(position);
        int status = downloadFile.getStatus();
        if (status != 1) {
            loadButton.setEnabled(true);
        }
        if (status == 2) {
            String currentProgress = ProgressUtil.toPercent(downloadFile.getCurrentLength(),
                    downloadFile.getTotalLength());
            loadButton.setText(currentProgress);
        } else {
            if (status == -1) {
                loadButton.setText("更新");
            } else {
                // 改变button的文本
                loadButton.setText(DownloadUtils.getDisplayFromStatus(downloadFile.getStatus()));
            }
        }

        // 更改button的背景
        if (status == 4 || status == 5) {
            loadButton.setTextColor(activity.getResources().getColorStateList(R.color.textview_text_color_green));
            loadButton.setBackgroundResource(R.drawable.textview_text_drawable_green);
        } else {
            if (status == -1) {
                loadButton.setTextColor(activity.getResources().getColorStateList(R.color.textview_text_color_yellow));
                loadButton.setBackgroundResource(R.drawable.textview_text_drawable_yellow);
            } else {
                loadButton.setTextColor(activity.getResources().getColorStateList(R.color.textview_text_color_blue));
                loadButton.setBackgroundResource(R.drawable.textview_text_drawable_blue);
            }

        }

        if (status == 1) {
            loadButton.setEnabled(false);
        } else {
            loadButton.setEnabled(true);
        }
    }

    // 更新list的数据
    public void updateDataAndView(DownloadFile downloadFile) {
        // Ignored before setDatas or for a null file; the incoming id must be non-null since
        // equals is called on it.
        if (downloadFile == null || appItems == null) {
            return;
        }
        // Only the first entry with the same id is updated, and its fields are copied into the
        // adapter's own object rather than replacing it in the list.
        for (int i = 0; i < appItems.size(); i++) {
            DownloadFile appItem = appItems.get(i);
            if (downloadFile.getId().equals(appItem.getId())) {
                appItem.setStatus(downloadFile.getStatus());
                appItem.setCurrentLength(downloadFile.getCurrentLength());
                appItem.setTotalLength(downloadFile.getTotalLength());
                appItem.setSavePath(downloadFile.getSavePath());
                appItem.setPakgeName(downloadFile.getPakgeName());
                updateSingleItemView(downloadFile);
                break;
            }
        }
    }

    private void updateSingleItemView(DownloadFile downloadFile) {
        String id = downloadFile.getId();
        // Only cells between the first and last visible positions are redrawn, by rebinding the
        // existing child view through getView; cells off screen pick up the new state when they
        // are next bound.
        int firstVisibleGridPostion = gridView.getFirstVisiblePosition();
        int lastVisibleGridPostion = gridView.getLastVisiblePosition();
        // 判断下载的列表可见的item是否与当前改变的downloadFile一致
        for (int i = firstVisibleGridPostion; i <= lastVisibleGridPostion && gridView.getCount() > 0; i++) {
            DownloadFile dFile = appItems.get(i);
            if (dFile != null && id.equals(dFile.getId())) {
                View mView = gridView.getChildAt(i);
                getView(i, mView, gridView);
                Logs.v("msg", "updateSingleItemView:" + i);
                break;
            }
        }
    }

    private static class ViewHolder {
        ImageView appIconCover;
        RecyclingImageView appIcon;
        TextView appName;
        TextView loadButton;
    }

}
