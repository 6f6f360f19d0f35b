package com.aries.data.util;

public interface Serializer<T> {
	byte[] serialize(T value);
}
