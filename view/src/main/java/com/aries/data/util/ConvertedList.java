package com.aries.data.util;

import aries.util.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConvertedList {
	private ConvertedList() {
	}

	/** A new list of every element converted, in the original's order. */
	public static <T, R> List<R> create(Collection<T> original, Function<? super T, ? extends R> converter) {
		List<R> list = new ArrayList<R>(original.size());
		for (T value : original) {
			list.add(converter.get(value));
		}
		return list;
	}
}
