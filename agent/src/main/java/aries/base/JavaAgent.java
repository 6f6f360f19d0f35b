package aries.base;

import aries.base.log.Logger;
import aries.base.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

/**
 * The agent's start class (Premain-Class): loads the settings, hooks class loading and starts the control module.
 */
public class JavaAgent {
	private static Instrumentation instrumentation;
	private static volatile boolean enable = true;

	private JavaAgent() {
	}

	public static void premain(String options, Instrumentation inst) {
		if (!JavaVersion.isAgentSupportedJavaSpecVersion()) {
			Logger.info("I001", JavaVersion.getUnsupportedAgentJavaSpecVersionMessage(), true);
			return;
		}
		instrumentation = inst;
		Configure.getInstance().loadConfig();
		inst.addTransformer(new Transformer());
		Java8.java(inst);
		for (String module : CommonUtils.geModules(false, true)) {
			appendToClassLoaderSearch(inst, module);
		}
		ModuleManager.startControlModule(ClassLoader.getSystemClassLoader());
		ModuleManager.apply();
	}

	/**
	 * Before Java 9 the base's java.sql part goes beside the base on the boot class path; from Java 9, whose boot
	 * loader does not see java.sql, it and the modules go on the system class path, where ModuleManager loads them.
	 */
	private static void appendToClassLoaderSearch(Instrumentation inst, String module) {
		try {
			if (JavaVersion.isGreaterThan(ClassFileVersion.JAVA_V9)) {
				inst.appendToSystemClassLoaderSearch(new JarFile(module));
			} else if (new File(module).getName().startsWith(ProductConstants.LIB_PREFIX + ".jdbc")) {
				inst.appendToBootstrapClassLoaderSearch(new JarFile(module));
			}
		} catch (IOException e) {
			Logger.info("I001", e);
		}
	}

	private static class Transformer implements ClassFileTransformer {
		public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
				ProtectionDomain protectionDomain, byte[] classfileBuffer) {
			IRealTransformer transformer = Hooking.INSTANCE.getTransformer();
			if (transformer == null || !enable) {
				return null;
			}
			try {
				return transformer.transform(loader, className, classBeingRedefined, classfileBuffer);
			} catch (Throwable t) {
				Logger.info("I001", t);
				return null;
			}
		}
	}

	public static boolean enable() {
		return enable;
	}

	public static void setEnable(boolean enabled) {
		enable = enabled;
	}

	public static Class[] getAllLoadedClasses() {
		return instrumentation == null ? new Class[0] : instrumentation.getAllLoadedClasses();
	}

	/** The first loaded class of that name, null when none is loaded. */
	public static Class findClass(String className) {
		List<Class<?>> classes = findClassList(className);
		return classes.isEmpty() ? null : classes.get(0);
	}

	/** The loaded classes of that name, one for each class loader that loaded it. */
	public static List<Class<?>> findClassList(String className) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Class<?> clazz : getAllLoadedClasses()) {
			if (clazz.getName().equals(className)) {
				list.add(clazz);
			}
		}
		return list;
	}

	public static boolean isRedefineClassesSupported() {
		return instrumentation != null && instrumentation.isRedefineClassesSupported();
	}

	public static boolean redefineClasses(Class clazz, byte[] classfile) {
		return redefineClasses(new ClassDefinition[] { new ClassDefinition(clazz, classfile) });
	}

	public static boolean redefineClasses(ClassDefinition[] definitions) {
		return redefineClasses(definitions, true);
	}

	/**
	 * @param logFailure log the cause when the redefinition fails
	 * @return whether the classes are redefined
	 */
	public static boolean redefineClasses(ClassDefinition[] definitions, boolean logFailure) {
		if (!isRedefineClassesSupported()) {
			return false;
		}
		try {
			instrumentation.redefineClasses(definitions);
			return true;
		} catch (Throwable t) {
			if (logFailure) {
				Logger.info("I001", t);
			}
			return false;
		}
	}
}
