package com.aries.view.classloader;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.FileOutputStream;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewVersionClassLoaderTest {
	@TempDir
	Path dir;

	private String jar(String name, String resource) throws Exception {
		Path jar = dir.resolve(name);
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
			out.putNextEntry(new ZipEntry(resource));
			out.write("{}".getBytes(StandardCharsets.UTF_8));
		}
		return jar.toString();
	}

	@Test
	void eachJarReadsAloneAndAllJoinTheContextLoader() throws Exception {
		String plugin = jar("plugin.jar", "package.json");
		String adapter = jar("adapter.jar", "adapter.properties");
		JenniferClassLoader loader = JenniferClassLoader.getInstance();
		loader.addFile(plugin);
		loader.addFile(adapter);

		URLClassLoader pluginOnly = (URLClassLoader) loader.getLoader(plugin);
		assertNotNull(pluginOnly.getResource("package.json"));
		assertNull(pluginOnly.getResource("adapter.properties"));
		assertSame(pluginOnly, loader.getLoader(plugin));

		ClassLoader before = Thread.currentThread().getContextClassLoader();
		try {
			loader.loadJarFiles();
			ClassLoader all = Thread.currentThread().getContextClassLoader();
			assertNotNull(all.getResource("package.json"));
			assertNotNull(all.getResource("adapter.properties"));
			assertNotNull(all.loadClass(NewVersionClassLoaderTest.class.getName()));
		} finally {
			Thread.currentThread().setContextClassLoader(before);
		}
	}
}
