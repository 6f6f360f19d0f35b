/*
 * Sorts maps in place by one key, ascending or descending.
 */
package com.aries.view.util;

import java.util.List;
import java.util.Map;

public class SortUtil {

	public static void sortingForMultipleType(List<Map<String, Object>> result, String key, boolean isDesc) {
		result.sort((o1, o2) -> {
			Object val1 = o1.get(key);
			Object val2 = o2.get(key);


			// The value type is taken from the first map's value only. Values that are neither
			// Double nor Long compare as equal, and List.sort is stable, so those keep their
			// order.
			if (val1 instanceof Double) {
				double d1 = (double) val1;
				double d2 = (double) val2;

				if (isDesc) {
					return Double.compare(d2, d1);
				}
				else {
					return Double.compare(d1, d2);
				}
			}
			else if (val1 instanceof Long) {
				long l1 = (long) val1;
				long l2 = (long) val2;

				if (isDesc) {
					return Long.compare(l2, l1);
				}
				else {
					return Long.compare(l1, l2);
				}
			}

			return 0;
		});
	}
}
