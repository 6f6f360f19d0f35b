/*
 * Service hooks: two start and end pairs, a reject check, return-value adapters, and calls that
 * take a guid, user or client IP from a Parameter or from a returned Object.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IProfileService {
    Object start(int classUid, String methodDesc, Object transmitData, Object parameter);
    void end(Object stat, Throwable throwable);

    /**
     * This overload adds a method uid and name and takes a Parameter; its end counterpart below
     * also takes the return value.
     */
    Object start(int classUid, String methodDesc, int methodUid, String name, Parameter parameter);
    void end(Object returnValue, Object stat, Throwable throwable);
    boolean reject(Object parameter);
    boolean returnBoolean(Object returnValue);
    int returnInt(Object returnValue);
    Object returnObject(Object parameter);

    /**
     * Each ByParameter method takes a Parameter, and each ByReturn method takes a plain Object.
     */
    void setGuidByParameter(int classUid, String methodDesc, Parameter parameter);
    void setGuidByReturn(int classUid, String methodDesc, Object parameter);

    void setUserByParameter(int classUid, String methodDesc, Parameter parameter);
    void setUserByReturn(int classUid, String methodDesc, Object parameter);

    void setClientIpByParameter(int classUid, String methodDesc, Parameter parameter);
    void setClientIpByReturn(int classUid, String methodDesc, Object parameter);

    void sendGuidByHttp(int classUid, String methodDesc, Parameter parameter);

    void leakCheckerOpen(String methodName, int methodUid);
    void leakCheckerClose(String methodName, int methodUid);
}
