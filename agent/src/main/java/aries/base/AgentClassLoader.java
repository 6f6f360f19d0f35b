package aries.base;

import aries.base.log.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an agent module (control or runtime) from its jars.
 */
public class AgentClassLoader extends URLClassLoader {

	/**
	 * @param classPath the module jars separated by ';' (see CommonUtils.makeClassPath)
	 */
	public AgentClassLoader(String classPath, ClassLoader parent) {
		super(toUrls(classPath), parent);
	}

	private static URL[] toUrls(String classPath) {
		List<URL> urls = new ArrayList<URL>();
		if (classPath != null) {
			for (String path : classPath.split(";")) {
				if (path.trim().length() == 0) {
					continue;
				}
				try {
					urls.add(new File(path.trim()).toURI().toURL());
				} catch (MalformedURLException e) {
					Logger.info("I001", e);
				}
			}
		}
		return urls.toArray(new URL[0]);
	}
}
