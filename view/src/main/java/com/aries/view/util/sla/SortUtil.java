/*
 * Sorts strings or ints drawn from an enumeration with an in-place quicksort. Each entry point
 * copies at most size elements into a new array and sorts the filled prefix. The partition uses
 * the Hoare scheme with A[p] as the pivot.
 */
package com.aries.view.util.sla;

import java.util.Enumeration;

public class SortUtil {
    private SortUtil() {
    }

    public static String[] sort(Enumeration src, int size) {
        return sort_string(src, size);
    }

    private static String[] sort_string(Enumeration src, int size) {
        if (size < 1)
            return new String[0];
        String A[] = new String[size];
        int n = 0;
        // If src runs out early, the array keeps length size, and the unfilled tail stays null (or
        // 0 for ints) after the sorted prefix.
        for (; n < size && src.hasMoreElements(); n++)
            A[n] = (String) src.nextElement();
        quicksort_string(A, 0, n - 1);
        return A;
    }

    private static void quicksort_string(String A[], int p, int r) {
        if (A == null)
            return;
        if (p < r) {
            int q = partion_string(A, p, r);
            // Recursion covers p..q rather than p..q-1, because the Hoare partition leaves p..q no
            // greater than q+1..r without placing the pivot at q.
            quicksort_string(A, p, q);
            quicksort_string(A, q + 1, r);
        }
    }

    /**
     * Example: for [3,1,2] with pivot 3, j stops at 2 and i at 0, giving [2,1,3]. Next, j stops at
     * 1 and i at 2, so the method returns 1.
     */
    private static int partion_string(String A[], int p, int r) {
        String x = A[p];
        int i = p - 1;
        int j = r + 1;
        String s;
        do {
            do
                j--;
            while (compare(A[j], x) > 0);
            do
                i++;
            while (compare(A[i], x) < 0);
            if (i < j) {
                s = A[i];
                A[i] = A[j];
                A[j] = s;
            } else {
                return j;
            }
        } while (true);
    }

    static int[] sort_int(IntEnumeration src, int size) {
        if (size < 1)
            return new int[0];
        int A[] = new int[size];
        int n = 0;
        for (; n < size && src.hasMoreInt(); n++)
            A[n] = src.nextInt();
        quicksort_int(A, 0, n - 1);
        return A;
    }

    private static void quicksort_int(int A[], int p, int r) {
        if (A == null)
            return;
        if (p < r) {
            int q = partion_int(A, p, r);
            quicksort_int(A, p, q);
            quicksort_int(A, q + 1, r);
        }
    }

    private static int partion_int(int A[], int p, int r) {
        int x = A[p];
        int i = p - 1;
        int j = r + 1;
        int s;
        do {
            do
                j--;
            while (compare(A[j], x) > 0);
            do
                i++;
            while (compare(A[i], x) < 0);
            if (i < j) {
                s = A[i];
                A[i] = A[j];
                A[j] = s;
            } else {
                return j;
            }
        } while (true);
    }

    private static int compare(int i, int j) {
        return i - j;
    }

    private static int compare(String s1, String s2) {
        // A null string sorts before any non-null string.
        if (s1 == null) {
            if (s2 == null)
                return 0;
            else
                return -1;
        }
        if (s2 == null)
            return 1;
        else
            return s1.compareTo(s2);
    }
}
