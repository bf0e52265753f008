package cn.com.fentara.android.common.service;

import android.app.Activity;

import com.velrelin.android.basic.Mofang;

import java.util.ArrayList;

/**
 * Page statistics for a pager of fragments: the page shown counts as a Mofang page under the name
 * the bean holds for its position. At most one page is open at a time.
 */
public class FragmentEventService {

	/**
	 * Names of the pages by position, and which page is open.
	 */
	public static class FragmentEventServiceBean {
		private ArrayList<String> nameList = new ArrayList<String>();
		private int currentPosition = 0;
		private boolean pageOpen = false;

		public void setNameList(ArrayList<String> nameList) {
			this.nameList = nameList;
		}

		private String getName(int position) {
			if (nameList != null && position >= 0 && position < nameList.size()) {
				return nameList.get(position);
			}
			return null;
		}
	}

	/**
	 * The user moved to another page: the open page ends and the selected one starts.
	 */
	public static void onPageSelected(Activity activity, FragmentEventServiceBean bean, int position) {
		if (bean.pageOpen && position == bean.currentPosition) {
			return;
		}
		closePage(activity, bean);
		bean.currentPosition = position;
		openPage(activity, bean);
	}

	/**
	 * A page fragment was made. The shown page starts here when nothing is open yet.
	 */
	public static void onGetItem(Activity activity, FragmentEventServiceBean bean, int position) {
		if (!bean.pageOpen && position == bean.currentPosition) {
			openPage(activity, bean);
		}
	}

	/**
	 * The host is paused: the open page ends; position is the page it was showing.
	 */
	public static void onPause(Activity activity, FragmentEventServiceBean bean, int position) {
		closePage(activity, bean);
		bean.currentPosition = position;
	}

	/**
	 * The host is shown again: the page it was showing starts again.
	 */
	public static void onResume(Activity activity, FragmentEventServiceBean bean) {
		if (!bean.pageOpen) {
			openPage(activity, bean);
		}
	}

	private static void openPage(Activity activity, FragmentEventServiceBean bean) {
		String name = bean.getName(bean.currentPosition);
		if (name != null && activity != null) {
			Mofang.onResume(activity, name);
			bean.pageOpen = true;
		}
	}

	private static void closePage(Activity activity, FragmentEventServiceBean bean) {
		if (bean.pageOpen && activity != null) {
			Mofang.onPause(activity);
		}
		bean.pageOpen = false;
	}
}
