package com.aries.data.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Java serialization of the objects exchanged with the data server; null and empty bytes read as null. */
public class JavaObjectSerializer {
	private JavaObjectSerializer() {
	}

	public static byte[] marshall(Object value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot serialize " + value.getClass().getName(), e);
		}
		return bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public static <T> T unmarshall(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (T) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("cannot deserialize " + bytes.length + " bytes", e);
		}
	}
}
