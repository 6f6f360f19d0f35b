package aries.control.util;

import aries.lang.BOOL;
import aries.lang.INT;
import aries.lang.LONG;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.util.TypeConverter;
import aries.logger.CommonLogger;
import aries.util.FileUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassScanner
{
	private static final String CLASS_SUFFIX = ".class";

	private ClassScanner()
	{
	}

	public static TMAP scanClasses(SortedSet set, byte filter, String location, int max)
	{
		TMAP results = new TMAP();

		TLIST list = listClasses(set, location, filter, max);

		results.put("count", new INT(list.size()));
		results.put("limitedList", list);

		return results;
	}

	private static TLIST listClasses(SortedSet list, String path, int type, int max)
	{
		File target = new File(path);

		if (!isReadable(target)) return new TLIST();

		TLIST files = new TLIST();
		if (isArchive(path))
		{
			scanJar(files, list, path, type, max);
		}
		else if (target.isDirectory())
		{
			scanDirectory(files, list, "", path, type, max);
		}

		return files;
	}

	private static void scanJar(TLIST files, SortedSet list, String path, int type, int max)
	{
		File file = new File(path);
		JarFile jar = null;
		try
		{
			jar = new JarFile(path);
			Enumeration<JarEntry> entries = jar.entries();

			while ((entries.hasMoreElements()) && (files.size() < max))
			{
				JarEntry entry = (JarEntry)entries.nextElement();
				String name = entry.getName();

				checkEntry(files, list, path, type, name, file, false);
			}
		}
		catch (Exception e)
		{
			CommonLogger.error(e);
		}
		finally
		{
			FileUtil.close(jar);
		}
	}

	private static void checkEntry(TLIST files, SortedSet list, String path, int type, String name, File file, boolean flag)
	{
		if (!name.endsWith(".class")) return;

		String className = toClassName(name);
		boolean matched = list.contains(className);

		switch (type)
		{
			case 1:
				if (!matched) addEntry(files, className, file, path, flag ? null : file, false);
				break;
			case 2:
				if (matched) addEntry(files, className, file, path, flag ? null : file, true);
				break;
			case 3:
				addEntry(files, className, file, path, flag ? null : file, matched);
		}
	}

	private static void scanDirectory(TLIST files, SortedSet list, String subDir, String basePath, int type, int max)
	{
		File dir = new File(basePath + File.separator + subDir);
		File[] subFiles = dir.listFiles();

		int len = subFiles != null ? subFiles.length : 0;

		for (int i = 0; (i < len) && (files.size() < max); i++)
		{
			if ((!subFiles[i].isFile()) || 
					(!subFiles[i].canRead()) || 
					(!subFiles[i].getName().endsWith(".class"))) continue;
			checkEntry(files, list, basePath + File.separator + subDir, type, subDir + subFiles[i].getName(), subFiles[i], true);
		}

		for (int i = 0; (i < len) && (files.size() < max); i++)
		{
			if ((subFiles[i].isDirectory()) && (subFiles[i].canRead())) scanDirectory(files, list, subDir + subFiles[i].getName() + File.separator, basePath, type, max);
		}
	}

	private static void addEntry(TLIST files, String className, File file, String directory, File jarFile, boolean flag)
	{
		TMAP entry = new TMAP();
		entry.put("className", TypeConverter.toSTRING(className));
		entry.put("lastModified", new LONG(file.lastModified()));
		entry.put("jarFileName", TypeConverter.toSTRING(jarFile == null ? "" : jarFile.getName()));
		entry.put("directory", TypeConverter.toSTRING(directory));
		entry.put("used", new BOOL(flag));
		files.add(entry);
	}

	private static String toClassName(String resource)
	{
		return resource.substring(0, resource.lastIndexOf(".class")).replace('/', '.');
	}

	private static boolean isArchive(String path)
	{
		return (path.toLowerCase().endsWith(".jar")) || (path.toLowerCase().endsWith(".zip"));
	}

	private static boolean isReadable(File file)
	{
		return (file.canRead()) && (file.exists());
	}
}
