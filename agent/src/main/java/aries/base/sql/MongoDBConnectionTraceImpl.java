/*
 * Extends the shared int-keyed table with a second table of client objects by id. Each client is
 * held through a WeakReference, so registering it does not keep it alive.
 */
package aries.base.sql;

import aries.util.StringKeyHashtable;

import java.lang.ref.WeakReference;
import java.util.Enumeration;

/**
 * MongoDBConnectionTrace管理クラス
 */
public class MongoDBConnectionTraceImpl extends AbstractConnectionTrace implements IMongoDBConnectionTrace {

	/**
	 * bean
	 */
	private StringKeyHashtable mBeans = new StringKeyHashtable(20,1.0f);

	/**
	 * @param mid String
	 * @param mongoClient Object
	 */
	@Override
	public void registMBean (String mid, Object mongoClient) {
		mBeans.put(mid,new WeakReference(mongoClient));
	}

	/**
	 * @return Enumeration
	 */
	@Override
	public Enumeration keysOfMBean () {
		return mBeans.keys();
	}

	/**
	 * @return Enumeration
	 */
	@Override
	public Enumeration elementsOfMBean () {
		// Yields the WeakReference wrappers, not the clients themselves; each may already hold
		// null.
		return mBeans.elements();
	}

	/**
	 * @param mid String
	 * @return Object
	 */
	@Override
	public Object getMBean (String mid) {
		WeakReference ref = (WeakReference)mBeans.get(mid);
		if (ref != null) {
			// Null once the client has been garbage collected, just as for an unknown mid.
			return ref.get();
		}
		return null;
	}

	@Override
	public void clearMBean() {
		mBeans.clear();
	}

	/**
	 * @param mid String
	 */
	@Override
	public void unRegisterMBean (String mid) {
		mBeans.remove(mid);
	}
}
