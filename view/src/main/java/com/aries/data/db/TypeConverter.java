package com.aries.data.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TypeConverter {

	public static Set<Integer> toSet(int[] values) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		for (int v : values) r.add(v);
		return r;
	}

	public static List<Integer> toList(int[] values) {
		List<Integer> r = new ArrayList<Integer>(values.length);
		for (int v : values) r.add(v);
		return r;
	}

	public static List<Short> toList(short[] values) {
		List<Short> r = new ArrayList<Short>(values.length);
		for (short v : values) r.add(v);
		return r;
	}

	public static List<Byte> toList(byte[] values) {
		List<Byte> r = new ArrayList<Byte>(values.length);
		for (byte v : values) r.add(v);
		return r;
	}

	public static List<Double> toList(double[] values) {
		List<Double> r = new ArrayList<Double>(values.length);
		for (double v : values) r.add(v);
		return r;
	}

	public static int[] toIntArray(Collection<Integer> values) {
		int[] r = new int[values.size()];
		int i = 0;
		for (Integer v : values) r[i++] = v;
		return r;
	}

	public static short[] toShortArray(Collection<Short> values) {
		short[] r = new short[values.size()];
		int i = 0;
		for (Short v : values) r[i++] = v;
		return r;
	}

	public static double[] toDoubleArray(Collection<Double> values) {
		double[] r = new double[values.size()];
		int i = 0;
		for (Double v : values) r[i++] = v;
		return r;
	}
}
