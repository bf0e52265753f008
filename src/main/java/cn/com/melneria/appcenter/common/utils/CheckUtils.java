/*
 * Checks for exactly eleven digits starting with 1, e.g. 13800000000; a null input throws.
 */
package cn.com.melneria.appcenter.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证
 */
public class CheckUtils {
	
	/**
	 * 判断字符串是否为手机号
	 * @output true 手机号
	 */
	public static boolean isPhone(String phoneNumber){
		Pattern p=Pattern.compile("^[1][0-9]{10}$");
		Matcher m=p.matcher(phoneNumber);
		return m.find();
	}
}
