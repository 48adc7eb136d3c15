/*
 * Each operation turns both doubles into BigDecimal through Double.toString, so the short decimal
 * text is used and not the binary expansion, and then turns the result back into a double.
 */
package fenbenia.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on doubles, so 0.1 + 0.2 gives 0.3.
 */
public class ArithUtil {
	// 除法精度
	private static final int DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double div(double v1, double v2) {
		// Quotients keep 10 places, rounded half up, so div(1, 3) gives 0.3333333333; a zero
		// divisor throws ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
