/*
 * Accepts trimmed signed decimals such as -13.5; rejects 1., .5 and 1e3.
 */
package fenbenia.util;

public class StringUtils {
	// 是否数字, 如 -13084.00
	public static boolean isNum(String s) {
		return s != null && s.trim().matches("-?[0-9]+(\\.[0-9]+)?");
	}
}
