package com.aries.data.viewdata;

import com.aries.data.util.JavaObjectSerializer;

/** The body of view-data requests and responses; the same encoding as {@link JavaObjectSerializer}. */
public class ViewDataSerializer {
	private ViewDataSerializer() {
	}

	public static byte[] marshall(Object value) {
		return JavaObjectSerializer.marshall(value);
	}

	public static <T> T unmarshall(byte[] bytes) {
		return JavaObjectSerializer.unmarshall(bytes);
	}
}
