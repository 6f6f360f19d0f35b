package aries.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for unpacking the jars the agent carries inside itself.
 */
public class BootstrapLoader {
	private BootstrapLoader() {
	}

	/** The directory for unpacked jars: java.io.tmpdir. */
	public static File getTempDir() {
		File dir = new File(System.getProperty("java.io.tmpdir", "."));
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] buffer = new byte[bufferSize];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}
}
