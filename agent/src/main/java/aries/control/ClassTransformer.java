/*
 * Transforms loaded classes as a lazily created singleton. The class loader is held in
 * Hooking.CONTEXT for the duration of the call. A class is rejected early by size, name, loader or
 * an empty registry, and optionally by a fast target check. The bytes are then parsed into a
 * ClassWrapper and offered to every registered pointcut in registry order. Interfaces continue
 * only if they are the servlet request or response interface, or if the filter of pointcut 96
 * accepts them. A class is re-serialized only if some pointcut patched it or it is one of those
 * two servlet interfaces, which also get a dedicated visitor pass; every other outcome returns
 * null.
 */
package aries.control;

import aries.base.Hooking;
import aries.base.IRealTransformer;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.PointCutTargetJudgement;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.pointcut.PointCutRegistry;
import aries.control.pointcut.PointCutUtil;
import aries.control.util.ClassDumpUtil;
import aries.org.objectweb.asm.bootstrap.extend.ClassReaderWrapper;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.HttpServletRequestVisitor;
import aries.org.objectweb.asm.extend.HttpServletResponseVisitor;

public class ClassTransformer implements IRealTransformer {
	private final PointCutRegistry pointCutRegistry;

	/**
	 * Created on first use inside the synchronized getInstance.
	 */
	private static ClassTransformer instance;
	/**
	 * Read once when the singleton is built, so later changes to this setting do not toggle the
	 * fast check.
	 */
	private final boolean fastPointCutEnabled = ConfigCache.getBoolean("_use_fast_pointcut_for_performance");
	private final PointCutTargetJudgement targetJudgement;

	private ClassTransformer() {
		super();
		this.pointCutRegistry = new PointCutRegistry();
		this.targetJudgement = new PointCutTargetJudgement();
	}

	public static synchronized ClassTransformer getInstance() {
		if (instance == null) {
			instance = new ClassTransformer();
		}
		return instance;
	}

	/**
	 * className arrives in slash form (checked against "aries/"), while wrapper names below are
	 * dotted, such as "javax.servlet.http.HttpServletRequest".
	 */
	public byte[] transform(ClassLoader loader, String className,
			Class loadedClass, byte[] classBytes) {
		try {
			// Cleared in the finally block, so the loader is visible only to code running during
			// this call and does not stay on the thread afterwards.
			Hooking.CONTEXT.set(loader);
			if (shouldSkipClass(loader, className, classBytes)) {
				return null;
			}
			if (fastPointCutEnabled) {
				if (!targetJudgement.judgeBy(className, loader, loadedClass)) {
					return null;
				}
			}
			// A start of 0 tells logClassLoad to skip its message.
			final long start = ConfigCache.getBoolean("verbose_class") ? System
					.currentTimeMillis()
					: 0;
			final ClassWrapper wrapper = ASMUtil.parse(classBytes);
			if (wrapper.isInterface()
					&& !wrapper.getClassName().equals(
							"javax.servlet.http.HttpServletRequest")
					&& !wrapper.getClassName().equals(
							"javax.servlet.http.HttpServletResponse")) {
				// The empty branch is deliberate: filtered interfaces fall through to
				// instrumentClass.
				if (isFilterInterface(wrapper)) {
				} else {
					return null;
				}
			}
			return instrumentClass(loader, className, loadedClass, classBytes,
					wrapper, start);
		} finally {
			Hooking.CONTEXT.remove();
		}
	}

	private byte[] instrumentClass(final ClassLoader loader,
			String className, final Class loadedClass, byte[] classBytes,
			final ClassWrapper wrapper, long start) {
		// Counts the pointcuts that reported a change; it appears only in the verbose load
		// message.
		int applied = 0;
		byte[] patchBytes = null;
		try {
			boolean patched = false;
			// The loop does not stop at the first match, so several pointcuts can modify the same
			// shared wrapper; each one still receives the unmodified classBytes.
			for (int i = 0; i < pointCutRegistry.size(); i++) {
				final IPointCut pointCut = pointCutRegistry.getPointCut(i);
				if (pointCut.perform(loader, loadedClass, classBytes, wrapper)) {
					patched = true;
					++applied;
				}
			}
			if (!patched) {
				// servlet request/response interfaces are rewritten even when no pointcut applied
				if (!wrapper.getClassName().equals(
						"javax.servlet.http.HttpServletRequest")
						&& !wrapper.getClassName().equals(
								"javax.servlet.http.HttpServletResponse")) {
					return null;
				}
			}
			// Also reached with applied = 0 for the two servlet interfaces.
			patchBytes = toPatchedBytes(wrapper);
			ClassDumpUtil.dump(wrapper.getClassName(), classBytes, patchBytes);
			return patchBytes;
		} catch (final VerifyError e) {
			Logger.debug("I001", e);
			return null;
		} catch (final Throwable e) {
			Logger.info("D002", wrapper.getClassName());
			Logger.debug("I001", e);
			return null;
		} finally {
			// classBytes is non-null here because shouldSkipClass rejects null bytes.
			logClassLoad(loader, className, classBytes.length,
					(patchBytes != null ? patchBytes.length : 0), applied,
					start);
		}
	}

	/**
	 * patchWrapper is non-null only for the two servlet interfaces; any other class is serialized
	 * straight from the pointcut-modified wrapper.
	 */
	private byte[] toPatchedBytes(final ClassWrapper wrapper) {
		final ClassWrapper additionalWrapper = patchWrapper(wrapper);
		if (additionalWrapper != null) {
			return ASMUtil.toBytes(additionalWrapper);
		}
		return ASMUtil.toBytes(wrapper);
	}

	private ClassWrapper patchWrapper(final ClassWrapper bufferedWrapper) {
		ClassWrapper additionalWrapper = patchHttpServletRequest(bufferedWrapper);
		if (additionalWrapper == null) {
			additionalWrapper = patchHttpServletResponse(bufferedWrapper);
		}
		return additionalWrapper;
	}

	/**
	 * Serializes the current, possibly pointcut-modified, wrapper and reads it back. It fills a
	 * fresh ClassWrapper, then reads the same bytes again through HttpServletRequestVisitor, which
	 * is built around that wrapper. The fresh wrapper, not the original one, is what
	 * toPatchedBytes writes out.
	 */
	private ClassWrapper patchHttpServletRequest(
			final ClassWrapper bufferedWrapper) {
		if (bufferedWrapper.getClassName().equals(
				"javax.servlet.http.HttpServletRequest")) {
			final ClassReaderWrapper reader = new ClassReaderWrapper(
					ASMUtil.toBytes(bufferedWrapper));
			final ClassWrapper wrapper = new ClassWrapper();
			// 8: expand frames
			reader.accept(wrapper, 8);
			reader.accept(new HttpServletRequestVisitor(wrapper),
					8);
			return wrapper;
		}
		return null;
	}

	/**
	 * Same two-pass rebuild as the request case, with HttpServletResponseVisitor.
	 */
	private ClassWrapper patchHttpServletResponse(
			final ClassWrapper bufferedWrapper) {
		if (bufferedWrapper.getClassName().equals(
				"javax.servlet.http.HttpServletResponse")) {
			final ClassReaderWrapper reader = new ClassReaderWrapper(
					ASMUtil.toBytes(bufferedWrapper));
			final ClassWrapper wrapper = new ClassWrapper();
			// 8: expand frames
			reader.accept(wrapper, 8);
			reader.accept(new HttpServletResponseVisitor(wrapper),
					8);
			return wrapper;
		}
		return null;
	}

	/**
	 * Short-circuit order matters: the null checks come before classBytes.length and
	 * className.startsWith. Names starting with "$" are skipped unless they start with "$Proxy",
	 * so "$Proxy12" continues and "$Foo" is skipped.
	 */
	private boolean shouldSkipClass(final ClassLoader loader,
			String className, byte[] classBytes) {
		return classBytes == null
				|| PointCutUtil.isMaxClassSize(classBytes.length)
				|| className == null
				|| className.startsWith("aries/")
				|| PointCutUtil.ignorePattern(className, true)
				|| PointCutUtil.ignorePattern(loader)
				|| className.startsWith("$") && !className.startsWith("$Proxy")
				|| this.pointCutRegistry.isEmpty();
	}

	/**
	 * With start 1000, an end time of 1003, 1200 bytes patched to 1350 by 2 pointcuts, the message
	 * ends "... 1200 bytes 1350 patch bytes 2 hk 3 ms".
	 */
	private void logClassLoad(ClassLoader loader, String className,
			int beforeSize, int afterSize, int patchCount, long start) {
		// The flag is checked again here, so turning it off during a load suppresses the message.
		if (start == 0 || !ConfigCache.getBoolean("verbose_class")) {
			return;
		}
		final long end = System.currentTimeMillis();
		final StringBuilder message = new StringBuilder();
		message.append("LOAD:[");
		if (loader == null) {
			message.append("BootstrapClassLoader");
			message.append("] [");
		} else {
			message.append(Integer.toHexString(loader.hashCode()));
			message.append("] [");
			message.append(loader.getClass().getName());
			message.append("] ");
		}
		message.append(className);
		message.append(" ");
		message.append(beforeSize);
		message.append(" bytes ");
		message.append(afterSize);
		message.append(" patch bytes ");
		message.append(patchCount);
		message.append(" hk ");
		message.append(end - start);
		message.append(" ms");
		Logger.info("I001", message.toString());
	}

	/**
	 * Uses whatever filter the pointcut registered under id 96 returns.
	 */
	private boolean isFilterInterface(ClassWrapper wrapper) {
		return pointCutRegistry.getPointCutById(96).filter().isA(wrapper);
	}

	/**
	 * Returns the same registry instance that transform iterates, not a copy.
	 */
	public PointCutRegistry getPointCutRegistry() {
		return this.pointCutRegistry;
	}
}
