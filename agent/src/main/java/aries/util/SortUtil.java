package aries.util;

import java.util.Arrays;
import java.util.Enumeration;

public class SortUtil {

    private SortUtil() {
    }

    /** At most size strings of the enumeration, sorted. */
    public static String[] sort(Enumeration<String> src, int size) {
        String[] a = new String[Math.max(0, size)];
        int n = 0;
        while (n < a.length && src.hasMoreElements()) {
            a[n++] = src.nextElement();
        }
        a = Arrays.copyOf(a, n);
        Arrays.sort(a);
        return a;
    }

    /** Sorts the first count values, and the keys along with them (same index), ascending or descending. */
    public static void sort_with_key(int[] keys, long[] values, int count, boolean ascending) {
        for (int i = 1; i < count; i++) {
            int k = keys[i];
            long v = values[i];
            int j = i - 1;
            while (j >= 0 && (ascending ? values[j] > v : values[j] < v)) {
                keys[j + 1] = keys[j];
                values[j + 1] = values[j];
                j--;
            }
            keys[j + 1] = k;
            values[j + 1] = v;
        }
    }
}
