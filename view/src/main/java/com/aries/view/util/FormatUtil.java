package com.aries.view.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FormatUtil {

	/** value rounded half-up to the given number of decimals */
	public static double toFixed(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return value;
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/** with thousands separators, e.g. 1,234,567 */
	public static String format(long value) {
		return new DecimalFormat("#,##0").format(value);
	}

	/** e.g. 12.35% */
	public static String toPercentFormat(double percent) {
		return new DecimalFormat("0.##").format(toFixed(percent, 2)) + "%";
	}
}
