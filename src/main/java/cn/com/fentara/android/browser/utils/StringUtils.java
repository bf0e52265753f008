/*
 * Formats strings for display. It strips whitespace, turns a numeric size string into a
 * one-decimal figure with an "M" suffix, and turns a count into a download label.
 */
package cn.com.fentara.android.browser.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * string manager
 */
public class StringUtils {
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s* also matches empty runs, so every whitespace character is removed: " a b\n"
			// gives "ab", and null gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public static String getSizeByString(String size) {
		if (size != null && !size.equals("")) {
			// "1536" gives 1.5 and then "1.5M"; "1000" rounds to "1.0M"; a non-numeric string
			// makes parseFloat throw NumberFormatException.
			float megabytes = Float.parseFloat(size) / 1024;
			megabytes = Math.round(megabytes * 10) / 10f;
			size = megabytes + "M";
		} else
			size = "0M";

		return size;

	}

	public static String getNumsByInt(int nums) {
		if (nums < 10000) {
			return nums + "次下载";
		} else {
			// Integer division truncates, so 25999 gives 2.
			int tenThousands = nums / 10000;
			return tenThousands + "万次下载";

		}

	}

}
