/*
 * Formats and parses byte sizes using decimal units (steps of 1000, not 1024), strips whitespace,
 * and builds size and download-count labels for display.
 */
package cn.com.melneria.appcenter.common.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Picks the largest unit the size strictly exceeds, so 1000 prints "1000B", 1500 prints
     * "1.50KB" and 2500000 prints "2.50MB"; byte counts get no decimals. The division is done in
     * float, so very large sizes lose their last digits.
     */
    public static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");

        if (size > 1000L * 1000 * 1000) {
            return String.format("%sGB", format.format(size * 1f / (1000 * 1000 * 1000)));
        } else if (size > 1000L * 1000) {
            return String.format("%sMB", format.format(size * 1f / (1000 * 1000)));
        } else if (size > 1000L) {
            return String.format("%sKB", format.format(size * 1f / 1000));
        }
        return String.format("%sB", size);
    }

    /**
     * Reverses formatSize: after upper-casing, it checks for G, then M, then K, then B, strips the
     * unit letters and scales, so "2.50mb" becomes 2500000. Text with none of these letters
     * returns 0, and a remainder that is not a number throws NumberFormatException.
     */
    public static long formatSizeReverse(String size) {
        long sizeLong = 0;
        if (TextUtils.isEmpty(size)) {
            return sizeLong;
        }
        size = size.toUpperCase();
        if (size.contains("G")) {
            double sizeDouble = Double.valueOf(size.replaceAll("G", "").replaceAll("B", "")) * 1000 * 1000 * 1000;
            sizeLong = (long) sizeDouble;
        } else if (size.contains("M")) {
            double sizeDouble = Double.valueOf(size.replaceAll("M", "").replaceAll("B", ""))  * 1000 * 1000;
            sizeLong = (long) sizeDouble;
        } else if (size.contains("K")) {
            double sizeDouble = Double.valueOf(size.replaceAll("K", "").replaceAll("B", ""))  * 1000;
            sizeLong = (long) sizeDouble;
        } else if (size.contains("B")) {
            double sizeDouble = Double.valueOf(size.replaceAll("B", "").replaceAll("B", "")) ;
            sizeLong = (long) sizeDouble;
        }
        return sizeLong;
    }

    /**
     * For example, 1500 gives "1.50".
     */
    public static String formatSizeNotUnits(long size) {
        return formatSize(size).replaceAll("[GKMB]", "");
    }

    /**
     * 去除空格
     *
     * @param str
     * @return
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The \s* alternative also matches runs of whitespace, so replaceAll removes every
            // whitespace character; a null input gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    public static String getSizeByString(String size) {
        if (size == null || size.equals("")) {
            return "0M";
        }
        // Divides by 1000 and rounds to one decimal: "2345" becomes 2.345, then 23.45, rounds to
        // 23, and gives "2.3M". Text that is not a number throws NumberFormatException.
        float sizeM = Float.parseFloat(size) / 1000;
        float roundedSizeM = Math.round((sizeM * 10)) / 10f;
        return roundedSizeM + "M";
    }

    public static String getNumsByInt(int num) {
        // At 10000 and above, the count is shown in units of 10000 using integer division, so
        // 25000 gives "2万次下载".
        if (num < 10000) {
            return num + "次下载";
        } else {
            return num / 10000 + "万次下载";
        }
    }
}
