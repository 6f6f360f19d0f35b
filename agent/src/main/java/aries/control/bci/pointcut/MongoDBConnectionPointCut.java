/*
 * Instruments classes in the com.mongodb package with the MONGODB_CONNECTION patch. isTarget is a
 * cheap name check that rejects null. perform asks the MongoDBConnectionFilter first, repeats the
 * package check, and then lets the executor patch the class. The callback accepts every method and
 * applies the patch at class level, so the patch itself decides which members change.
 */
package aries.control.bci.pointcut;

import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.MongoDBConnectionFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class MongoDBConnectionPointCut extends AbstractDefaultPointCut {

	private static final String MONGO_PACKAGE_PREFIX = "com.mongodb";

	public MongoDBConnectionPointCut() {
		this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.MONGODB_CONNECTION));
		this.pointCutFilter = new MongoDBConnectionFilter();
		this.refresh();
	}
	
	@Override
	public boolean isTarget(String className) {
		return className != null && className.startsWith(MONGO_PACKAGE_PREFIX);
	}
	
	@Override
	public boolean perform(ClassLoader loader, Class classType,
			byte[] classBytes, ClassWrapper classWrapper) {
		// The prefix has no trailing dot, so a name such as com.mongodbx.Foo also passes this
		// test.
		if (filter().allow(classWrapper)
				&& classWrapper.getClassName().startsWith(MONGO_PACKAGE_PREFIX))
			return patchConnections(classWrapper);
		else
			return false;
	}

	private boolean patchConnections(ClassWrapper classWrapper) {
		return patchExecutor.patch(classWrapper, new PatchCallback() {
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
	
}
