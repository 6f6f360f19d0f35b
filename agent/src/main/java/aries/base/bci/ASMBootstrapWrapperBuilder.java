/*
 * Builds wrapper classes at run time by merging the bytecode of a base class with the bytecode of
 * a live object's class through ASM, then loading the result with a JWPClassLoader. getWrapper
 * drives the flow: merge produces the bytes, the loader defines them, and dump writes both the
 * inner class and the wrapper to disk. Dumping happens when loading fails, and on every call in
 * debug mode. The dump directory is named after the domain and instance, which lets the dumped
 * classes be examined afterwards.
 */
package aries.base.bci;

import aries.base.StrictAssociateBaseConfigValue;
import aries.base.config.AgentBaseConfigDef;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.util.AgentProperty;
import aries.base.wrap.JWPClassLoader;
import aries.org.objectweb.asm.ClassReader;
import aries.org.objectweb.asm.bootstrap.extend.ASMUtility;
import aries.org.objectweb.asm.bootstrap.extend.ClassReaderWrapper;
import aries.org.objectweb.asm.bootstrap.extend.ClassRemapperWrapper;
import aries.org.objectweb.asm.bootstrap.extend.ClassWrapper;
import aries.org.objectweb.asm.bootstrap.extend.MergeAdapter;
import aries.org.objectweb.asm.commons.Remapper;
import aries.util.FileUtil;

import java.io.File;
import java.util.HashSet;

/**
 * Bootstrap ClassLoaderを処理するASMのWrapper構築クラス
 */
public class ASMBootstrapWrapperBuilder {
	/**
	 * Internal names of types in the base class that merge rewrites to the generated wrapper's
	 * name. They are in slash-separated form because that is the form ASM's Remapper passes to
	 * mapType.
	 */
	private static HashSet<String> wrapperClass = new HashSet<String>();

	static {
		wrapperClass.add("aries/runtime/wrap/ConnectionJWP");
		wrapperClass.add("aries/runtime/wrap/CallableStatementJWP");
		wrapperClass.add("aries/runtime/wrap/PreparedStatementJWP");
		wrapperClass.add("aries/runtime/wrap/ResultSetJWP");
		wrapperClass.add("aries/runtime/wrap/StatementJWP");
	}

	private static final String SEPARATE = "_";

	/**
	 * Merges base with the class bytes read from inner, then loads the result under wrapperName
	 * through a loader built on the class loader of inner's class. A null merge result becomes a
	 * ClassNotFoundException. Any load failure dumps the bytes and rethrows the same exception.
	 */
	public static Class<?> getWrapper(String wrapperName, byte[] base, Object inner) throws Exception {
		byte[] body = merge(base, inner);
		if (body == null) throw new ClassNotFoundException(wrapperName);
		try {
			return new JWPClassLoader(inner.getClass().getClassLoader(), wrapperName, body).loadClass(wrapperName);
		} catch (ClassFormatError e) {
			//外部ファイルへ出力（デバッグ用）
			dump(wrapperName, body, inner);
			throw e;
		} catch (Exception e) {
			//外部ファイルへ出力（デバッグ用）
			dump(wrapperName, body, inner);
			throw e;
		} finally {
			// The finally block runs after either catch block as well, so in debug mode the bytes
			// are dumped even when loading succeeds.
			if (StrictAssociateBaseConfigValue.enableDebugMode()) {
				//外部ファイルへ出力（デバッグ用）
				dump(wrapperName, body, inner);
			}
		}
	}

	/**
	 * Writes two files: the inner class's bytes under its dotted class name, and the merged bytes
	 * under wrapperName, so both sides of a merge can be compared.
	 */
	private static void dump(String wrapperName, byte[] body, Object inner) {
		//外部ファイルへ出力（デバッグ用）
		dump(inner.getClass().getName(), new ClassReaderWrapper(inner).b);
		dump(wrapperName, body);
	}

	/**
	 * Reads the target's class bytes from the object through ClassReaderWrapper, then delegates to
	 * the byte-array overload.
	 */
	public static byte[] merge(byte[] baseClassBuffer, Object targetClass) {
		byte[] targetClassBuffer = new ClassReaderWrapper(targetClass).b;
		return merge(baseClassBuffer, targetClassBuffer);
	}

	/**
	 * baseクラスとtargetクラスをマージしたラッパークラスのバイトコードを作成する。
	 */
	public static byte[] merge(byte[] baseClassBuffer, byte[] targetClassBuffer) {
		ClassReaderWrapper baseClassBufferReader = new ClassReaderWrapper(baseClassBuffer);
		ClassWrapper baseClass = new ClassWrapper();
		// The base node is only parsed here; the base buffer is visited again below to build the
		// wrapper.
		baseClassBufferReader.accept(baseClass, ClassReader.EXPAND_FRAMES);

		ClassReaderWrapper targetClassBufferReader = new ClassReaderWrapper(targetClassBuffer);
		ClassWrapper targetClass = new ClassWrapper();
		// The target node supplies the wrapper's name and is handed to MergeAdapter.
		targetClassBufferReader.accept(targetClass, ClassReader.EXPAND_FRAMES);

		/*
		 * merge
		 */
		final String targetClassName = targetClass.name + "JWP";
		// Example: for target com/x/Foo the wrapper name is com/x/FooJWP, and every reference to
		// aries/runtime/wrap/ConnectionJWP in the base becomes com/x/FooJWP, while all other types
		// pass through unchanged. wrapperClass inside mapType is the static set, because the local
		// variable with the same name is declared after this point.
		Remapper remapper = new Remapper() {
			@Override
			public String mapType(String type) {
				if (wrapperClass.contains(type)) {
					return targetClassName;
				}

				return type;
			}
		};

		ClassWrapper wrapperClass = new ClassWrapper();
		// The same base reader is visited twice into one node: first renamed by the remapper, then
		// through MergeAdapter together with the target node.
		baseClassBufferReader.accept(new ClassRemapperWrapper(wrapperClass, remapper), ClassReader.EXPAND_FRAMES);
		baseClassBufferReader.accept(new MergeAdapter(wrapperClass, targetClass), ClassReader.EXPAND_FRAMES);

		return ASMUtility.toBytes(wrapperClass, false);
	}

	/**
	 * Any failure is logged at info level and swallowed, so a failed dump never replaces the
	 * exception that getWrapper rethrows.
	 */
	private static void dump(String className, byte[] classfileBuffer) {
		try {
			short domainId = ConfigCache.getShort(AgentBaseConfigDef.domain_id);
			short instanceId = ConfigCache.getShort(AgentBaseConfigDef.inst_id);

			// Path example: dump_dir /opt/a/class_dump, domain 3, empty instance source text and
			// inst_id -1 give /opt/a/class_dump_3_unknown-instance/jwp/. The first separator is an
			// underscore, so this is a sibling directory name, not a subfolder.
			StringBuilder sb = new StringBuilder(ConfigCache.getValue(AgentBaseConfigDef.dump_dir));
			sb.append(ASMBootstrapWrapperBuilder.SEPARATE);
			sb.append(domainId < 1 ? "unknown-domain" : domainId);
			sb.append(ASMBootstrapWrapperBuilder.SEPARATE);
			// A non-empty instance id source text replaces the numeric inst_id in the path.
			if (!"".equals(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT)) {
				sb.append(AgentProperty.AGENT_INSTANCE_ID_SOURCE_TEXT);
			} else {
				sb.append(instanceId < 1 ? "unknown-instance" : instanceId);
			}
			sb.append(File.separator);
			sb.append("jwp");
			sb.append(File.separator);

			String path = sb.toString();
			FileUtil.ensureDirectoryExist(path);
			FileUtil.save(path + className + ".class", classfileBuffer);
		} catch (Exception e) {
			Logger.info("I001", "ASMWrapperBuilder.dump");
			Logger.info("I001", e);
		}
	}
}
