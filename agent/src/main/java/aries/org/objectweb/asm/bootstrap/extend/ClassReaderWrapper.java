package aries.org.objectweb.asm.bootstrap.extend;

import aries.org.objectweb.asm.ClassReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassReaderWrapper extends ClassReader {

	public ClassReaderWrapper(byte[] classFile) {
		super(classFile);
	}

	/**
	 * Reads the class file of the object's class through the class loader that defined it.
	 */
	public ClassReaderWrapper(Object instance) {
		super(classBytes(instance.getClass()));
	}

	static byte[] classBytes(Class<?> type) {
		String resource = type.getName().replace('.', '/') + ".class";
		ClassLoader loader = type.getClassLoader();
		InputStream in = loader == null ? ClassLoader.getSystemResourceAsStream(resource)
				: loader.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalArgumentException("class file not found: " + resource);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(resource, e);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
