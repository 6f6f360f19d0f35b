package com.aries.data;

import com.aries.data.db.TypeConverter;

import java.util.List;

public class JavaUtil {

	public static double[] toArray(List<Double> values) {
		return TypeConverter.toDoubleArray(values);
	}
}
