package aries.org.objectweb.asm.extend;

import aries.base.Hooking;
import aries.org.objectweb.asm.ClassReader;
import aries.org.objectweb.asm.Opcodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads super class and interface names from class files, without loading the classes, through the
 * class loader of the class being transformed.
 */
public class TypeHierarchyUtil {
	private static final String OBJECT = "java/lang/Object";

	private TypeHierarchyUtil() {
	}

	static class TypeHierarchy {
		final String superName;
		final String[] interfaces;
		final boolean isInterface;

		TypeHierarchy(ClassReader reader) {
			this.superName = reader.getSuperName();
			this.interfaces = reader.getInterfaces();
			this.isInterface = (reader.getAccess() & Opcodes.ACC_INTERFACE) != 0;
		}
	}

	/** The header of the class with that internal name, or null when its class file cannot be read. */
	static TypeHierarchy lookup(String internalName) {
		if (internalName == null) {
			return null;
		}
		String resource = internalName + ".class";
		ClassLoader loader = Hooking.CONTEXT.get();
		InputStream in = loader != null ? loader.getResourceAsStream(resource) : ClassLoader.getSystemResourceAsStream(resource);
		if (in == null) {
			return null;
		}
		try {
			return new TypeHierarchy(new ClassReader(in));
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	static String[] superClassNames(String superName) {
		List<String> names = new ArrayList<String>();
		for (String name = superName; name != null;) {
			names.add(name.replace('/', '.'));
			TypeHierarchy type = lookup(name);
			name = type == null ? null : type.superName;
		}
		return names.toArray(new String[names.size()]);
	}

	static String[] interfaceNames(ClassWrapper cw) {
		Set<String> names = new LinkedHashSet<String>();
		addInterfaces(cw.interfaces.toArray(new String[cw.interfaces.size()]), names);
		for (String name = cw.superName; name != null;) {
			TypeHierarchy type = lookup(name);
			if (type == null) {
				break;
			}
			addInterfaces(type.interfaces, names);
			name = type.superName;
		}
		return names.toArray(new String[names.size()]);
	}

	private static void addInterfaces(String[] interfaces, Set<String> names) {
		for (String name : interfaces) {
			if (names.add(name.replace('/', '.'))) {
				TypeHierarchy type = lookup(name);
				if (type != null) {
					addInterfaces(type.interfaces, names);
				}
			}
		}
	}

	/** The nearest common super class of two internal names; java/lang/Object when unknown or an interface. */
	static String commonSuperClass(String type1, String type2) {
		Set<String> supers = new LinkedHashSet<String>();
		for (String name = type1; name != null;) {
			TypeHierarchy type = lookup(name);
			if (type == null || type.isInterface) {
				return OBJECT;
			}
			supers.add(name);
			name = type.superName;
		}
		for (String name = type2; name != null;) {
			if (supers.contains(name)) {
				return name;
			}
			TypeHierarchy type = lookup(name);
			if (type == null || type.isInterface) {
				return OBJECT;
			}
			name = type.superName;
		}
		return OBJECT;
	}
}
