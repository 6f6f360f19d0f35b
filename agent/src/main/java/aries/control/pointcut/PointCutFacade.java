/*
 * Wraps a ClassPointCutMap given at construction and forwards each call to it, so lookups by name,
 * name array or class key and both update calls share that one map.
 */
package aries.control.pointcut;

public class PointCutFacade {
	private final ClassPointCutMap delegate;

	public PointCutFacade(ClassPointCutMap hashMap) {
		this.delegate = hashMap;
	}

	public void invalidateClass(String classKey) {
		delegate.addSpec(classKey);
	}

	/**
	 * Only this method locks the facade; the rest call the map without locking.
	 */
	public synchronized void addMapping(String classKey, String methodKey) {
		delegate.addMethod(classKey, methodKey);
	}

	public MethodPointCut2 findByName(String name) {
		return delegate.getPointCut(name);
	}

	public MethodPointCut2 findByNames(String[] classNames) {
		return delegate.findByClasses(classNames);
	}

	public MethodPointCut2 findAllByNames(String[] classNames) {
		return delegate.getMatch(classNames);
	}

	public MethodPointCut2 findByKey(String classKey) {
		return delegate.getByClass(classKey);
	}

	/**
	 * True once the map holds at least one entry; an empty map gives false.
	 */
	public boolean isReady() {
		return !delegate.isEmpty();
	}

	public boolean containsEntry(Object classKey) {
		return delegate.containsClass(classKey);
	}
}
