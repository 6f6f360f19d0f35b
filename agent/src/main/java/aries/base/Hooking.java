/*
 * Process-wide holder for the class transformer, set and read through one shared instance, plus a
 * per-thread ClassLoader slot.
 */
package aries.base;

public class Hooking {

	private IRealTransformer transformer;
	public static final Hooking INSTANCE = new Hooking();
	public static final ThreadLocal<ClassLoader> CONTEXT = new ThreadLocal<ClassLoader>();

	private Hooking() {
	}

	public void setTransformer(IRealTransformer transformer) {
		this.transformer = transformer;
	}

	public IRealTransformer getTransformer() {
		return transformer;
	}

}
