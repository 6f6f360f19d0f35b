package aries.version;

import java.io.File;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The Implementation-Version of the program that runs: of the jar it was started from (the first jar of the
 * class path), else of the jar holding this class.
 */
public class VersionFromRunningJar {
	private VersionFromRunningJar() {
	}

	public static String getVersionNumberOrNull() {
		String classPath = System.getProperty("java.class.path", "");
		for (String entry : classPath.split(File.pathSeparator)) {
			if (entry.endsWith(".jar")) {
				String version = versionOrNull(new File(entry));
				if (version != null) {
					return version;
				}
				break;
			}
		}
		Package p = VersionFromRunningJar.class.getPackage();
		return p == null ? null : p.getImplementationVersion();
	}

	private static String versionOrNull(File jar) {
		JarFile file = null;
		try {
			file = new JarFile(jar);
			Manifest manifest = file.getManifest();
			return manifest == null ? null : manifest.getMainAttributes().getValue("Implementation-Version");
		} catch (Exception e) {
			return null;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception ignored) {
					// nothing to do
				}
			}
		}
	}
}
