package aries.base.sql;

import aries.util.BulkSimpleHashMap;

import java.util.Enumeration;

/**
 * Int-keyed table of traced connections. The enabled flag is only stored and returned; none of
 * these table methods check it.
 */
public abstract class AbstractConnectionTrace implements IConnectionTrace {

	private BulkSimpleHashMap data = new BulkSimpleHashMap(107, 107, 1.0F);
	
	private boolean  enableFlag = false;

	/**
	 * @return Enumeration
	 * @see IConnectionTrace#keys()
	 */
    @Override
	public Enumeration keys() {
		return data.keys();
	}

	/**
	 * @return Enumeration
	 * @see IConnectionTrace#elements()
	 */
	@Override
	public Enumeration elements() {
		return data.elements();
	}

	/**
	 * @return Object
	 * @param key
	 * @see IConnectionTrace#get(int)
	 */
	@Override
	public Object get(int key) {
		return data.get(key);
	}

	/**
	 * @return int
	 * @see IConnectionTrace#size()
	 */
	@Override
	public int size() {
		return data.size();
	}

	/**
	 * @param key
	 * @see IConnectionTrace#regist(int)
	 */
	@Override
	public void regist(int key) {
        // Registering a key that already exists keeps its current value instead of resetting it to
        // null.
        if (!data.containsKey(key)) {
            data.put(key, null);
        }
	}

    /**
     * @param key int
     * @param connectionClassName String
     */
    @Override
    public void regist(int key, String connectionClassName) {
        // The first registration wins; a later call with another class name does not replace the
        // stored ConnectionObject.
        if (!data.containsKey(key)) {
            data.put(key, new ConnectionObject(connectionClassName));
        }
    }

    /**
	 * @return boolean
	 * @param key
	 * @see IConnectionTrace#containsKey(int)
	 */
	@Override
	public boolean containsKey(int key) {
		return data.containsKey(key);
	}

	/**
	 * @param key
	 * @param o
	 * @see IConnectionTrace#put(int,java.lang.Object)
	 */
	@Override
	public void put(int key, Object o) {
        // Only updates keys that are already registered. A put on an unknown key is silently
        // dropped, so regist must come first.
        if (data.containsKey(key)) {
            data.put(key, o);
        }
	}

	/**
	 * @param key
	 * @see IConnectionTrace#remove(int)
	 */
	@Override
	public void remove(int key) {
		data.remove(key);
	}

    /**
     * @see IConnectionTrace#enabled()
     */
    @Override
    public boolean enabled() {
        return this.enableFlag;
    }

    /**
     * @param flag
     * @see IConnectionTrace#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean flag) {
        this.enableFlag = flag;
    }

    /**
     * @param o Object
     */
    @Override
    public void release(Object o) {
        if (o != null) {
            // Removes by the object's hashCode, so it only matches an entry registered under that
            // same hash. Null is ignored.
            remove(o.hashCode());
        }
    }
}
