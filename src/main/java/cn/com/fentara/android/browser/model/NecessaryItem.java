package cn.com.fentara.android.browser.model;

/**
 * An entry of a must-install group (RecommendNecessaryBeam). Nothing reads its contents; the
 * groups the screens show hold DownloadFile items (RecommendNecessaryItemBean).
 */
public class NecessaryItem {
}
