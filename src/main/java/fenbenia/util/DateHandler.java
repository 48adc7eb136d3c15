/*
 * Formats numbers with at most two decimals and no trailing zeros.
 */
package fenbenia.util;

import java.text.DecimalFormat;

public class DateHandler {
	// 数字简洁显示, 1610.0 显示为 1610
	public static final DecimalFormat showdf_simple = new DecimalFormat("0.##");

	public static String getSimpleShow(double d) {
		return showdf_simple.format(d);
	}
}
