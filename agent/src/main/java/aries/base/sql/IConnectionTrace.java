/*
 * Contract for an int-keyed table of traced connections with an enabled flag;
 * AbstractConnectionTrace implements it, with release removing by hashCode.
 */
package aries.base.sql;

import java.util.Enumeration;

public interface IConnectionTrace {

    Enumeration keys();

    Enumeration elements();

    Object get(int key);

    int size();

    void regist(int key);

    void regist(int key, String connectionClassName);

    boolean containsKey(int key);

    void put(int key, Object o);

    void remove(int key);

    boolean enabled();

    void setEnabled(boolean flag);

    void release(Object o);
}
