/*
 * Splits a file name into a prefix and a version around its last dash, so archives named like
 * "name-1.2.jar" can be compared by version. The constructor parses once; if parsing fails or
 * throws, the instance is marked invalid. isBiggerThan treats a null or invalid other as smaller.
 */
package com.aries.view.util;

import java.io.File;

public class ModFile {
	private File inner;
	private boolean formatOk;
	private String prefix;
	private String version;

	public ModFile(File file) {
		this.inner = file;
		try {
			this.formatOk = parse(file.getName());
		} catch (Throwable t) {
			this.formatOk = false;
		}
	}

	public boolean isValidFormat() {
		return formatOk;
	}

	public String getPrefix() {
		return this.prefix;
	}

	public String getVersion() {
		return this.version;
	}

	public String getVersionString() {
		return this.version;
	}

	/**
	 * Keeps only the text after the last slash or backslash. The prefix is the part before the
	 * last dash, and the version sits between that dash and the last dot: "mod-1.2.3.jar" gives
	 * "mod" and "1.2.3". A last dot before the last dash makes substring throw, and the
	 * constructor then marks the file invalid.
	 */
	private boolean parse(String name) {
		name = name.replace('\\', '/');
		if (name.indexOf('/') >= 0) {
			name = name.substring(name.lastIndexOf('/') + 1);
		}

		int dashIndex = name.lastIndexOf("-");
		int dotIndex = name.lastIndexOf('.');
		if (dashIndex < 0 || dotIndex < 0) {
			return false;
		}

		this.prefix = name.substring(0, dashIndex);
		this.version = name.substring(dashIndex + 1, dotIndex);
		return true;
	}

	public boolean isBiggerThan(ModFile other) {
		if (other == null || !other.isValidFormat()) {
			return true;
		}

		return VersionCompare.compare(this.version, other.version) > 0;
	}

	/**
	 * 내부에서 사용하는 파일 객체
	 */
	public File getFile() {
		return this.inner;
	}

	public static boolean isJarOrZip(String name) {
		if (name != null) {
			String nm = name.toLowerCase();
			return nm.endsWith(".jar") || nm.endsWith(".zip");
		}

		return false;
	}

	public static boolean isWar(String name) {
		if (name != null) {
			String nm = name.toLowerCase();
			return nm.endsWith(".war");
		}

		return false;
	}
}
