/*
 * Converts dp to pixels using the given Resources' display density; the cast drops any fraction.
 */
package cn.com.fentara.android.browser.recomment.wedgit;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 基本的适配dp工具
 *
 */
public class JazzUtil {
	
	public static int dpToPx(Resources res,int dp){
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

}
