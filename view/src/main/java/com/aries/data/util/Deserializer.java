package com.aries.data.util;

public interface Deserializer<T> {
	T deserialize(byte[] data);
}
