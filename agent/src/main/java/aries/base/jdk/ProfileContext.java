package aries.base.jdk;

import aries.base.log.Logger;

/**
 * Called by the instrumented naming contexts (InitialContext.lookup(String) and naming_context_class) at
 * each return of lookup.
 */
public class ProfileContext {
	private ProfileContext() {
	}

	/**
	 * @param result  what lookup returns
	 * @param context the naming context
	 * @param name    the looked-up name
	 * @return the result, unchanged
	 */
	public static Object wrap(Object result, Object context, String name) {
		if (result != null && Logger.isTrace()) {
			Logger.trace("I001", "lookup " + name + " : " + result.getClass().getName());
		}
		return result;
	}
}
