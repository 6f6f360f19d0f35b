package com.aries.data.util;

public interface Predicate<T> {
	boolean evaluate(T value);
}
