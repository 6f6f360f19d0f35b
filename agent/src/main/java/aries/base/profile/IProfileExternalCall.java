/*
 * Start and end hooks for an external call; start gets a type byte, class and method identifiers
 * and the parameters.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IProfileExternalCall {
    Object start(byte type, int classUid, String methodDesc, int methodUid, String methodName, Parameter parameter);
    void end(Object returnValue, Object stat, Throwable throwable);
}
