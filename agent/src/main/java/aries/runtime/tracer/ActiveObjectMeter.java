/*
 * Tracks the active object of each running transaction in two places: a thread-local for the
 * current thread, and a shared table that other threads read, such as the stack trace selector.
 * open sets both. close clears the thread-local and removes the table entry, so it must run on the
 * thread that called open.
 */
package aries.runtime.tracer;

import aries.annotaion.UnveilClass;
import aries.util.ThreadKeyHashtable;

import java.net.Socket;
import java.util.Enumeration;

/**
 * Keeps the active objects of running threads without synchronized blocking.
 */
@UnveilClass
public class ActiveObjectMeter {
	private final static ActiveObjectMeter instance = new ActiveObjectMeter();

	/**
	 * Shared by all threads; the selector enumerates it while other threads open and close
	 * entries.
	 */
	private final static ThreadKeyHashtable activeList = new ThreadKeyHashtable(1009, 1f);

	private final static ThreadLocal<ActiveObject> activeObject = new ThreadLocal<ActiveObject>();

	private ActiveObjectMeter() {}

	public static ActiveObjectMeter getInstance() {
		return instance;
	}

	private ThreadKeyHashtable getActiveList() {
		return activeList;
	}

	public final Enumeration<?> elements() {
		return getActiveList().elements();
	}

	public final boolean containsKey(Thread key) {
		return getActiveList().containsKey(key);
	}

	public final ActiveObject getOrNull(Object key) {
		return (ActiveObject) getActiveList().get(key);
	}

	/**
	 * Looks up by an int hash key instead of an object key.
	 */
	public final ActiveObject getOrNull(int hashCode) {
		return (ActiveObject) getActiveList().get(hashCode);
	}

	/**
	 * Returns the object only when its txid matches, so a thread that has moved on to another
	 * transaction gives null.
	 */
	public final ActiveObject findByThreadIdWithTxid(int hashCode, long txid) {
		ActiveObject activeObject = (ActiveObject) getActiveList().get(hashCode);

		if (activeObject != null && activeObject.txid == txid) {
			return activeObject;
		}
		return null;
	}

	public final boolean isAlive() {
		return (getOrNull() != null);
	}

	/**
	 * isNotReady and isDead both return the opposite of isAlive.
	 */
	public final boolean isNotReady() {
		return (getOrNull() == null);
	}

	public final boolean isDead() {
		return (getOrNull() == null);
	}

	public final ActiveObject getOrNull() {
		return activeObject.get();
	}

	public final ActiveObject setStatusCode(int statusCode) {
		ActiveObject o = getOrNull();
		if (o != null) {
			o.activeServiceStatusCode = statusCode;
		}
		return o;
	}

	public final Object open(Object key, ActiveObject o) {
		activeObject.set(o);
		return getActiveList().put(key, o);
	}

	/**
	 * With a null key, only the thread-local is cleared and the table entry is left in place.
	 */
	public final Object close(Object key) {
		activeObject.set(null);
		if (key != null) {
			return getActiveList().remove(key);
		}
		return null;
	}

	public int size() {
		return getActiveList().size();
	}

	public void openActiveSocket(Socket socket) {
		// Does nothing when the thread has no active object.
		if (activeObject.get() != null) {
			activeObject.get().activeSocket = socket;
		}
	}

	public void closeActiveSocket() {
		if (activeObject.get() != null) {
			activeObject.get().activeSocket = null;
		}
	}

	public boolean ignoreJdbcTrace() {
		ActiveObject activeObject = getOrNull();
		return (activeObject != null && activeObject.ignoreJdbcTrace);
	}
}
