/*
 * Times MongoDB collection and cursor operations by picking one of two patch executors for each
 * loaded class. perform checks the MongoDBFilter and the com.mongodb prefix, then takes the first
 * match in a fixed order: the exact DBCollection class, the exact DBCursor class, a class listing
 * MongoCollection among its interface names, or a class listing MongoCursor. Collection classes go
 * through patchExecutor (MONGODB), with callbacks that choose methods by name. Cursor classes go
 * through cursorExecutor (MONGODB_CURSOR), with a callback that takes every method. refresh fills
 * methodNames and prefixSet, and those callbacks read them.
 */
package aries.control.bci.pointcut;

import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.MongoDBFilter;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringSet;

import java.util.Arrays;
import java.util.Enumeration;

public class MongoDBPointCut extends AbstractDefaultPointCut {

	private static final String MONGO_PACKAGE_PREFIX = "com.mongodb";
	/**
	 * Exact method names, used for both DBCollection and MongoCollection classes.
	 */
	private final StringSet methodNames;
	/**
	 * Name prefixes, consulted only for MongoCollection implementations.
	 */
	private final StringSet prefixSet;
	private final PatchExecutor cursorExecutor;

	public MongoDBPointCut() {
		this.methodNames = new StringSet();
		this.prefixSet = new StringSet();
		
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(),
				BCIFactory.create(BCI_TYPE.MONGODB));
		this.cursorExecutor = new PatchExecutor(getClass().getSimpleName(),
				BCIFactory.create(BCI_TYPE.MONGODB_CURSOR));
		this.pointCutFilter = new MongoDBFilter();
		this.refresh();
	}
	
	@Override
	public void refresh() {
		registerDefaultMethods();
		registerPrefixes();
	}

	@Override
	public boolean isTarget(String className) {
		return className != null && className.startsWith(MONGO_PACKAGE_PREFIX);
	}
	
	@Override
	public boolean perform(ClassLoader loader, Class classType,
			byte[] classBytes, ClassWrapper classWrapper) {
		if (filter().allow(classWrapper)
				&& classWrapper.getClassName().startsWith(MONGO_PACKAGE_PREFIX)) {
			if ("com.mongodb.DBCollection".equals(classWrapper.getClassName()))
				return patchCollection(classWrapper);
			if ("com.mongodb.DBCursor".equals(classWrapper.getClassName()))
				return patchCursor(classWrapper);
			// The DBCollection and DBCursor checks come first, so those two classes take their own
			// paths even if they also list these interfaces.
			if (Arrays.asList(classWrapper.getInterfaceNames()).contains("com.mongodb.client.MongoCollection"))
				return patchMongoCollection(classWrapper);
			if (Arrays.asList(classWrapper.getInterfaceNames()).contains("com.mongodb.client.MongoCursor"))
				return patchCursor(classWrapper);
			else
				return false;				
		}
		else
			return false;
	}
	
	private boolean patchCollection(ClassWrapper classWrapper) {
		// The callback ignores its pointCut argument and picks methods by exact name alone, so
		// null is passed here.
		return patchExecutor.patch(classWrapper, null, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper,
					ClassWrapper classWrapper, MethodPointCut2 pointCut) {
				return MethodFilter.isHookableMethod(classWrapper.getClassName(), methodWrapper)
						&& methodNames.contains(methodWrapper.method.name);
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch,
					ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper);
			}
		});
	}
	
	private boolean patchMongoCollection(ClassWrapper classWrapper) {
		return patchExecutor.patch(classWrapper, null, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper,
					ClassWrapper classWrapper, MethodPointCut2 pointCut) {
				if (MethodFilter.isHookableMethod(classWrapper.getClassName(), methodWrapper)) {
					// Either an exact name or a prefix match qualifies. findOneAndUpdate passes
					// through the find prefix and deleteMany through delete, while countDocuments
					// matches neither and is left alone.
					return methodNames.contains(methodWrapper.method.name)
							|| startsWithPrefix(methodWrapper.method.name);
				}
				return false;
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch,
					ClassWrapper classWrapper) {
				return patch.patch(classWrapper, methodWrapper);
			}
		});		
	}
	
	private boolean patchCursor(ClassWrapper classWrapper) {
		// Every method is accepted and the patch is applied at class level, in the same way for
		// DBCursor and for MongoCursor implementations.
		return cursorExecutor.patch(classWrapper, new PatchCallback() {
			@Override
			public boolean condition(MethodWrapper methodWrapper,
					ClassWrapper classWrapper, MethodPointCut2 pointCut) {
				return true;
			}

			@Override
			public boolean patch(MethodWrapper methodWrapper, Patch patch,
					ClassWrapper classWrapper) {
				return patch.patch(classWrapper);
			}
		});
	}
	
	private void registerDefaultMethods() {
		// DBCollection methods
		addMethodName("drop");
		addMethodName("find");
		addMethodName("findOne");
		addMethodName("findAndModify");
		addMethodName("getCount");
		addMethodName("insert");
		addMethodName("remove");
		addMethodName("save");
		addMethodName("update");
	}
	
	private void registerPrefixes() {
		// MongoCollection prefixes
		prefixSet.put("find");
		prefixSet.put("insert");
		prefixSet.put("update");
		prefixSet.put("delete");
	}
	
	private void addMethodName(String name) {
		methodNames.put(name);
	}
	
	private boolean startsWithPrefix(String name) {
		// Scans the prefixes one by one and returns true at the first match; an empty set yields
		// false.
		for (Enumeration e = prefixSet.elements(); e.hasMoreElements(); ) {
			if (name.startsWith((String) e.nextElement()))
				return true;
		}
		return false;
	}
}
