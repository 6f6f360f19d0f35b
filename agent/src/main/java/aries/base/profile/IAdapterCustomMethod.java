/*
 * Start and end hooks for a custom method; start gets the parameters wrapped in a ParameterWrapper
 * and returns an Object.
 */
package aries.base.profile;

import aries.base.ParameterWrapper;

public interface IAdapterCustomMethod {
    Object start(int originClass, String originDesc, int methodUid, String description, ParameterWrapper parameter);
    void end(Object returnValue, Object stat, Throwable throwable);
}
