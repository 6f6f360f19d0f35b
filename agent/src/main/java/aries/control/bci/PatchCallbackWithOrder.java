/*
 * Works like the basic callback, but also requires an entry in orderTable keyed by class and
 * method, and passes the matched string to the three-argument Patch.patch. condition stores that
 * match in matchedValue and patch reads it, so condition must run just before patch for the same
 * method on the same instance.
 */
package aries.control.bci;

import aries.control.ClassFilter;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.util.StringKeyHashtable;

public class PatchCallbackWithOrder implements PatchCallback {
	private final StringBuilder keyBuffer = new StringBuilder();
	private final ClassFilter pointCutFilter;
	private StringKeyHashtable orderTable;
	private String matchedValue;

	public PatchCallbackWithOrder(ClassFilter pointCutFilter) {
		this.pointCutFilter = pointCutFilter;
	}

	/**
	 * Until a table is set, lookup returns null and condition is always false.
	 */
	public void setParameter(StringKeyHashtable orderTable) {
		this.orderTable = orderTable;
	}

	@Override
	public boolean condition(MethodWrapper mwrapper, ClassWrapper cwrapper, MethodPointCut2 pointCut) {
		if (!MethodFilter.isHookable(pointCutFilter, cwrapper.getClassName(), mwrapper) || !ASMPointCutUtil.isMethodOk(mwrapper, pointCut)) {
			return false;
		}
		lookupValue(cwrapper, mwrapper);
		return matchedValue != null;
	}

	@Override
	public boolean patch(MethodWrapper mwrapper, Patch patchImpl, ClassWrapper cwrapper) {
		return patchImpl.patch(cwrapper, mwrapper, matchedValue);
	}

	/**
	 * Tries the name key first, then the same key with the descriptor appended directly; for
	 * example "Foo run" and then "Foo run()V".
	 */
	private void lookupValue(ClassWrapper cwrapper, MethodWrapper mwrapper) {
		// The buffer is reused across calls, so it is cleared first.
		keyBuffer.delete(0, keyBuffer.length());
		keyBuffer.append(cwrapper.getClassName()).append(Constants.SPACE).append(mwrapper.method.name);
		matchedValue = lookup(keyBuffer.toString());
		if (matchedValue == null) {
			keyBuffer.append(mwrapper.method.desc);
			matchedValue = lookup(keyBuffer.toString());
		}
	}

	private String lookup(String key) {
		if (orderTable == null) {
			return null;
		}
		return (String) orderTable.get(key);
	}

}
