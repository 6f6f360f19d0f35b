/*
 * Groups LeakCheckObjects into fixed-size batches, sized by leak_check_finalizer_object_size with
 * a default of 1024. regist places each new object in the current batch and starts a fresh batch
 * once that one is full. When a batch is finalized, every entry still open goes to
 * ProfileSQL.addLeak. Closed objects clear their own slot first, so they are never reported.
 */
package aries.base.sql;

import aries.base.config.ConfigCache;
import aries.base.profile.ProfileSQL;

public final class LeakCheckFinalizer {
	protected final LeakCheckObject[] leakCheckObjects;
	{
		leakCheckObjects = new LeakCheckObject[ConfigCache.getInt("leak_check_finalizer_object_size", 1024)];
	}

	private static LeakCheckFinalizer instance = new LeakCheckFinalizer();

	private int idx = 0;

	public boolean add(LeakCheckObject leakCheckObject) {
		leakCheckObject.parent = this;
		leakCheckObject.pindex = idx;
		leakCheckObjects[idx++] = leakCheckObject;
		// Returns false once the slot just filled was the last, e.g. on the 1024th add with size
		// 1024.
		return idx < leakCheckObjects.length;
	}

	public synchronized static void regist(LeakCheckObject leakCheckObject) {
		if (!instance.add(leakCheckObject)) {
			// The full batch stays reachable only through the parent field of its still-open
			// objects.
			instance = new LeakCheckFinalizer();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		for (LeakCheckObject leakCheckObject : leakCheckObjects) {
            if (leakCheckObject != null && leakCheckObject.isOpen) {
                ProfileSQL.addLeak(leakCheckObject);
            }
        }
		super.finalize();
	}
}
