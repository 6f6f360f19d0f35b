package com.aries.view.classloader;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The extension jar loader for Java 9 and later, whose application class loader takes no more jars: the jars join one
 * loader over the application's, which loadJarFiles() makes the thread context class loader before the web application
 * starts (so the web application's loader sees them, and jars added later too). Each jar also has a loader of its own
 * that reads its resources alone.
 */
public class NewVersionClassLoader extends JenniferClassLoader {
	private final ExtensionJars jars = new ExtensionJars(JenniferClassLoader.class.getClassLoader());
	private final Map<URL, URLClassLoader> loaders = new ConcurrentHashMap<>();

	@Override
	public void loadJarFiles() {
		Thread.currentThread().setContextClassLoader(jars);
	}

	@Override
	public void addURL(URL url) {
		jars.add(url);
	}

	@Override
	public Object getLoader(URL url) {
		return loaders.computeIfAbsent(url, u -> new URLClassLoader(new URL[] { u }, null));
	}

	private static class ExtensionJars extends URLClassLoader {
		ExtensionJars(ClassLoader parent) {
			super(new URL[0], parent);
		}

		synchronized void add(URL url) {
			for (URL known : getURLs()) {
				if (known.equals(url)) return;
			}
			addURL(url);
		}
	}
}
