/*
 * Base tracking record: it holds a weak reference to the tracked object, a key and a creation
 * time, with next linking entries inside BucketOld. isAlive turns false once the target is
 * collected or clear() runs.
 */
package aries.base.vm;

import java.lang.ref.WeakReference;

public abstract class TraceInfo {

    public final WeakReference<Object> inner;

    public final long key;

    public final long time;

    public TraceInfo next;

    public TraceInfo(final Object target, final long key) {
        this.inner = new WeakReference<Object>(target);
        this.key = key;
        this.time = System.currentTimeMillis();
    }

    public boolean isAlive() {
        return this.inner.get() != null;
    }

    public void clear() {
        this.inner.clear();
    }

}
