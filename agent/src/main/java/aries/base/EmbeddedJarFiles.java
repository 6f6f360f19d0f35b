/*
 * Extracts versioned jar resources bundled with the agent into temporary files, and resolves jar
 * names to files. The single instance is built when the class loads and tries each internal name
 * with "-" and the implementation version appended. For example, name x with version 1.0 gives key
 * x-1.0 and resource x-1.0.jar, read from the platform class loader. Each copy goes into
 * BootstrapLoader's temp directory and is deleted on JVM exit. A failure is logged and leaves a
 * null entry, and lookups fall back to the same-named jar in the agent directory.
 */
package aries.base;

import aries.base.log.Logger;
import aries.base.util.BaseConfigureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class EmbeddedJarFiles {

	private static final String[] INTERNAL_JAR_FILE_NAMES = {
			"jennifer.impl",
			"jennifer.rt",
			"jennifer.jdk6",
			"jennifer.jdk9"
	};

	public static final EmbeddedJarFiles INSTANCE = new EmbeddedJarFiles();

	private final Map<String, File> embeddedJarFiles = new HashMap<String, File>();
	private final String[] internalJarFileNames;

	private EmbeddedJarFiles() {
		this(INTERNAL_JAR_FILE_NAMES);
	}

	private EmbeddedJarFiles(String[] internalJarFileNames) {
		this.internalJarFileNames = internalJarFileNames;
		for (String jarFileName : internalJarFileNames) {
			String jarFileNameWithVersion = jarFileName + "-" + Version.IMPLEMENTATION_VERSION;
			embeddedJarFiles.put(jarFileNameWithVersion, loadOrNull(jarFileNameWithVersion));
		}
	}

	private File loadOrNull(String jarNameWithoutExtensions) {
		try {
			return load(jarNameWithoutExtensions);
		} catch (IOException e) {
			Logger.info("I001", e);
			return null;
		}
	}

	/**
	 * Throws FileNotFoundException when there is no platform class loader or the resource is
	 * absent.
	 */
	private File load(String jarNameWithoutExtension) throws IOException {
		ClassLoader classLoader = Java9.getPlatformClassLoaderOrNull();
		InputStream inputStream = classLoader != null ? classLoader.getResourceAsStream(jarNameWithoutExtension + ".jar") : null;
		if (inputStream == null) {
			throw new FileNotFoundException(jarNameWithoutExtension + ".jar");
		}
		FileOutputStream outputStream = null;
		try {
			File file = File.createTempFile(jarNameWithoutExtension, ".jar", BootstrapLoader.getTempDir());
			file.deleteOnExit();
			outputStream = new FileOutputStream(file);
			BootstrapLoader.copy(inputStream, outputStream, 8096);
			embeddedJarFiles.put(jarNameWithoutExtension,file);
			return file;
		}
		finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	File getJarFileInAgent(String jarNameWithoutExtension) {
		File file = embeddedJarFiles.get(jarNameWithoutExtension);
		if (file != null) {
			return file;
		}
		// The agent path is joined to the name without a separator, so it must already end with
		// one.
		return new File(BaseConfigureUtils.getAgentPath() + jarNameWithoutExtension + ".jar");
	}
}
