/*
 * Method hooks: start returns an Object, and both end overloads take a stat, one also a Throwable;
 * capture takes either the parameters or a return value.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IProfileMethod {
    Object start(int methodUid, String methodDesc);
    void end(Object stat);
    void end(Object stat, Throwable throwable);

    void capture(int methodUid, String methodDesc, Parameter parameter);
    void capture(int methodUid, String methodDesc, Object returnValue);

    void stackTrace(String methodDesc);
}
