/*
 * Helpers for bytecode instrumentation: deciding which classes and loaders are excluded, building
 * JVM type descriptors, reading class bytes from resources, and redefining loaded classes named by
 * configuration patterns. redefine and restore collect each loaded class whose name matches a
 * pattern, read its class file, refresh the transformer's point-cut registry for the control key
 * and build ClassDefinitions. These run in a RedefineTask on ProcessorExecutors.redefineExecutor,
 * and the caller waits for the result only when _timeout_redefine is positive.
 */
package aries.control.pointcut;

import aries.base.JavaAgent;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.AgentBaseConfigValueDef;
import aries.base.config.ConfigCache;
import aries.base.log.DebugProxy;
import aries.base.log.Logger;
import aries.control.IPointCut;
import aries.control.ProcessorExecutors;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.ClassTransformer;
import aries.util.StringCompare;
import aries.util.StringKeyHashtable;
import aries.util.StringSet;
import aries.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.instrument.ClassDefinition;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PointCutUtil {

	private PointCutUtil() {
	}

	public static boolean ignorePattern(String className, boolean forAgent) {
		if (forAgent)
			className = ASMUtil.convertForAgent(className);

		return isIgnoredByConfig(className);
	}

	/**
	 * The allow list wins: a name matched by _allow_bci_class is never ignored, even when it is
	 * anonymous or also matched by _ignore_bci_pattern.
	 */
	private static boolean isIgnoredByConfig(String className) {
		if (ConfigCache.getStringSet("_allow_bci_class", AgentBaseConfigValueDef._allow_bci_class).startsWith(className))
			return false;

		if (isAnonymousClassIgnored(className))
			return true;

		return ConfigCache.getStringSet("_ignore_bci_pattern", AgentBaseConfigValueDef._ignore_bci_pattern).startsWith(className);
	}

	public static boolean allowAnonymousClass(String name) {
		return !isAnonymousClassIgnored(name);
	}

	/**
	 * Any name containing '$' counts, which covers nested as well as anonymous classes. The check
	 * is on when the setting is absent, since true is passed as the default.
	 */
	private static boolean isAnonymousClassIgnored(String className) {
		return ConfigCache.getBoolean("_ignore_anonymous_class", true)
			&& className != null
			&& className.contains("$");
	}

	/**
	 * Loaders whose class name contains aries.launcher. are kept, other aries. loaders are
	 * excluded, and a null loader is never excluded.
	 */
	public static boolean ignorePattern(ClassLoader classLoader) {
		if (classLoader != null && classLoader.getClass().getName().contains("aries.launcher."))
			return false;

		return classLoader != null && classLoader.getClass().getName().contains("aries.");
	}

	public static boolean isMaxClassSize(int byteSize) {
		return byteSize >= ConfigCache.getInt("bci_class_max_size");
	}

	/**
	 * Splits at the first space into class and method, trimming both. Example: "com.a.B run" gives
	 * ["com.a.B", "run"] and "com.a.B" gives ["com.a.B", null]. A leading space (index 0) also
	 * leaves the method null and keeps the whole trimmed spec as the class.
	 */
	public static String[] divideClassMethod(String classMethodSpec) {
		final String[] a = new String[2];

		int idx = classMethodSpec.indexOf(" ");

		if (idx <= 0) {
			a[0] = classMethodSpec.trim();
			a[1] = null;
		} else {
			a[0] = classMethodSpec.substring(0, idx).trim();
			a[1] = classMethodSpec.substring(idx + 1).trim();
		}

		return a;
	}

	/**
	 * Builds the method name followed by its JVM descriptor; for example, int f(String[], long)
	 * gives f([Ljava/lang/String;J)I.
	 */
	public static String getDescriptor(Method m) {
		final StringBuilder sb = new StringBuilder();

		sb.append(m.getName()).append("(");

		for (Class c : m.getParameterTypes()) {
			sb.append(getDescriptor(c));
		}

		sb.append(")");
		sb.append(getDescriptor(m.getReturnType()));

		return sb.toString();
	}

	public static String getDescriptor(Class c) {
		if (c.isArray())
			return "[" + getDescriptor(c.getComponentType());
		else if (c.isPrimitive())
			return primitiveDescriptor(c.toString());
		else
			return "L" + c.getName().replace('.', '/') + ";";
	}

	/**
	 * For a primitive, Class.toString is its bare name, such as int, so the prefix checks map it
	 * to one letter; an unmatched name is returned unchanged.
	 */
	private static String primitiveDescriptor(String fullName) {
		if (fullName.startsWith("byte"))
			return "B";
		if (fullName.startsWith("char"))
			return "C";
		if (fullName.startsWith("int"))
			return "I";
		if (fullName.startsWith("short"))
			return "S";
		if (fullName.startsWith("long"))
			return "J";
		if (fullName.startsWith("float"))
			return "F";
		if (fullName.startsWith("double"))
			return "D";
		if (fullName.startsWith("boolean"))
			return "Z";
		if (fullName.startsWith("void"))
			return "V";

		return fullName;
	}

	/**
	 * Reads the class file through an absolute resource path, so com.a.B becomes /com/a/B.class. A
	 * null class, a missing resource or an available() estimate at or above bci_class_max_size
	 * gives an empty array. An exception while reading gives null, so callers must check for both.
	 */
	public static byte[] getByteCode(Class beanClass) {
		if (beanClass == null)
			return new byte[0];

		byte[] byteCode = null;
		String name = '/' + beanClass.getName().replace('.', '/').concat(".class");

		ByteArrayOutputStream bos = null;
		InputStream is = null;

		int l = 0;

		try {
			is = beanClass.getResourceAsStream(name);

			if (is == null || isMaxClassSize(is.available()))
				return new byte[0];

			bos = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			while ((l = is.read(buf, 0, 1024)) >= 0)
				bos.write(buf, 0, l);

			byteCode = bos.toByteArray();

		} catch (Exception ex) {
			Logger.info("I001", "getByteCode(Class<?> clazz) " + name + " " + (bos != null ? bos.size() + " bytes" : l + " read bytes"));
			Logger.info("I001", ex.getMessage(), 8);
		} finally {
			closeStream(is);
			closeByteStream(bos);
		}

		return byteCode;
	}

	/**
	 * Consumes and closes the caller's stream after the null check. Returns null for a stream
	 * judged too large by available() or for a read failure.
	 */
	public static byte[] getByteCodeOrNull(InputStream is) {
		if (is == null)
			return null;

		byte[] byteCode = null;
		ByteArrayOutputStream bos = null;

		int l = 0;

		try {
			if (isMaxClassSize(is.available()))
				return null;

			bos = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			while ((l = is.read(buf, 0, 1024)) >= 0)
				bos.write(buf, 0, l);

			byteCode = bos.toByteArray();

		} catch (Exception ex) {
			Logger.info("I001", "getByteCodeOrNull(InputStream in) " + " " + (bos != null ? bos.size() + " bytes" : l + " read bytes"));
			Logger.debug("I001", ex);
		} finally {
			closeStream(is);
			closeByteStream(bos);
		}

		return byteCode;
	}

	private static void closeStream(InputStream is) {
		try {
			if (is != null)
				is.close();
		} catch (Exception e) {
			Logger.debug("I001", e);
		}
	}

	private static void closeByteStream(ByteArrayOutputStream bos) {
		try {
			if (bos != null)
				bos.close();
		} catch (Exception e) {
			Logger.debug("I001", e);
		}
	}

	/**
	 * Same collection path as redefine(String[], int), but prunes auto-profile patterns for the
	 * collected classes before redefining.
	 */
	public static void restore(String[] classes, int ctrKey) {
		if (isNameRedefineSkipped(classes))
			return;

		final Class[] loadedClasses = JavaAgent.getAllLoadedClasses();

		final List<Class> list = new ArrayList<Class>();

		for (String className : classes) {
			collectMatchingClasses(loadedClasses, className, list);
		}

		removeAutoProfiledClasses(list, ctrKey);

		redefineCollected(list, ctrKey);
	}

	public static boolean redefine(Class clazz, byte[] class2) {
		if (clazz == null || class2 == null)
			return false;

		return JavaAgent.redefineClasses(clazz, class2);
	}


	/**
	 * Skips entries with a null class or null bytes. Errors while building or submitting the
	 * definitions are logged, not rethrown.
	 */
	private static void redefineClassMap(Map<Class, byte[]> map) {
		if (map == null || map.isEmpty())
			return;

		try {
			List save = new ArrayList();
			for (Class clazz : map.keySet()) {
				if (clazz == null || map.get(clazz) == null)
					continue;
				ClassDefinition c = new ClassDefinition(clazz, map.get(clazz));
				save.add(c);
			}

			redefineClassDefinitions(save);

		} catch (Exception e) {
			Logger.info("I001", "redefine(Map<Class<?>, byte[]> classes)");
			Logger.info("I001", e);
		}
	}

	/**
	 * When _timeout_redefine is zero or less, the task is submitted but not awaited, so its
	 * failures show only in its own logging. Example: a value of 5 blocks for up to five seconds,
	 * then cancels the task with interruption.
	 */
	private static void redefineClassDefinitions(List saved) {
		if (saved.isEmpty())
			return;

		FutureTask task = new FutureTask(new RedefineTask(saved));

		try {
			ProcessorExecutors.redefineExecutor.submit(task);

			long timeoutSec = ConfigCache.getLong("_timeout_redefine");

			if (timeoutSec > 0) {
				Boolean b = (Boolean) task.get(timeoutSec, TimeUnit.SECONDS);
				if (!b) {
					Logger.info("D006", "redefine has failed.");
				}
			}
		} catch (TimeoutException te) {
			task.cancel(true);
			Logger.info("D006", redefineTimeoutMessage());
		} catch (Exception e) {
			Logger.info("D006", e);
		}
	}


	private static String redefineTimeoutMessage() {
		return "redefine has failed to working because timeout("
			+ ConfigCache.getLong("_timeout_redefine") + " sec).";
	}


	/**
	 * Uses only the table's keys, as class patterns; the values are not read here.
	 */
	public static void redefine(StringKeyHashtable table, int ctrKey) {
		if (isHashtableRedefineSkipped(table))
			return;

		final List<Class> list = new ArrayList<Class>();
		final Class[] loadedClasses = JavaAgent.getAllLoadedClasses();

		Enumeration enu = table.keys();
		while (enu.hasMoreElements()) {
			String className = (String) enu.nextElement();
			collectMatchingClasses(loadedClasses, className, list);
		}

		redefineCollected(list, ctrKey);
	}

	private static boolean isHashtableRedefineSkipped(StringKeyHashtable table) {
		if (table == null || table.isEmpty() || !JavaAgent.isRedefineClassesSupported())
			return true;

		return false;
	}

	private static boolean isNameRedefineSkipped(String[] classes) {
		if (classes == null || classes.length == 0 || !JavaAgent.isRedefineClassesSupported())
			return true;

		return false;
	}


	public static void redefine(String[] classes, int ctrKey) {
		if (isNameRedefineSkipped(classes))
			return;

		final List<Class> list = new ArrayList<Class>();
		final Class[] loadedClasses = JavaAgent.getAllLoadedClasses();

		for (String className : classes) {
			collectMatchingClasses(loadedClasses, className, list);
		}

		redefineCollected(list, ctrKey);
	}

	/**
	 * Drops the method part of each spec, and a java.lang.Object spec adds nothing. Ignored
	 * classes and interfaces are skipped. A class matched by two patterns is added twice; the
	 * HashMap in redefineCollected collapses such duplicates.
	 */
	private static void collectMatchingClasses(Class[] candidateClasses, String pattern, List result) {
		if (StringUtils.isNone(pattern) || candidateClasses == null || candidateClasses.length == 0)
			return;

		String[] specs = PointCutUtil.divideClassMethod(pattern);

		String classExpr = specs[0];

		if (classExpr.equals("java.lang.Object")) {
			return;
		}

		StringCompare compareValue = new StringCompare(classExpr);

		for (Class candidateClass : candidateClasses) {
			String candidateClassName = candidateClass.getName();

			if (ignorePattern(candidateClassName, false))
				continue;

			if (!compareValue.include(candidateClassName))
				continue;

			if (candidateClass.isInterface())
				continue;

			result.add(candidateClass);
		}
	}


	/**
	 * Leaves out classes whose bytes come back null or empty. The registry refresh for ctrKey runs
	 * before the redefinition is submitted, and it runs even when no class was collected.
	 */
	private static void redefineCollected(List<Class> classes, int ctrKey) {
		final Map<Class, byte[]> map = new HashMap<Class, byte[]>();

		for (Class target : classes) {
			byte[] byteCode = getByteCode(target);

			if (byteCode != null && byteCode.length > 0)
				map.put(target, byteCode);
		}

		ClassTransformer.getInstance().getPointCutRegistry().refreshPointCut(ctrKey);

		redefineClassMap(map);
	}

	/**
	 * Runs only for key 11 with enable_auto_profile on. Every pattern that starts with a collected
	 * class name is removed, so for class com.a.B both "com.a.B run" and "com.a.BC" go. The set is
	 * written back only when something was removed.
	 */
	private static void removeAutoProfiledClasses(List<Class> classes, int ctrKey) {
		if (!(ConfigCache.getBoolean("enable_auto_profile") && ctrKey == 11))
			return;

		StringSet stringSet = ConfigCache.getStringSet("auto_profile_method_class");
		String[] patterns = stringSet.toStrings();

		int removedCount = 0;

		for (Class targetClass : classes) {
			for (String pattern : patterns) {
				if (pattern.startsWith(targetClass.getName())) {
					stringSet.remove(pattern);
					removedCount++;
				}
			}
		}

		if (removedCount > 0)
			ConfigCache.put("auto_profile_method_class", stringSet.toStrings());
	}

	/**
	 * Wraps the point cut in a DebugProxy only in debug mode; otherwise it is cast directly, so an
	 * argument that is not an IPointCut throws ClassCastException.
	 */
	public static IPointCut debugFactory(Object pointCut) {
		if (StrictAssociateBaseConfigValue.enableDebugMode()) {
			return (IPointCut) DebugProxy.newInstance(pointCut);
		} else {
			return (IPointCut) pointCut;
		}
	}
}
