/*
 * Service naming hooks that read parameters or a return value, plus appendNaming overloads that
 * take a separator.
 */
package aries.base.profile;

import aries.base.Parameter;

public interface IServiceNaming {
    /**
     * methodUid is a String here, unlike the int methodUid of IProfileMethod and IProfileService.
     */
    void naming(int classUid, String methodUid, Parameter parameter);
    void naming(int classUid, String methodUid, Object returnValue);

    void namingUseInner(int classUid, String methodUid, Parameter parameter);
    void appendNaming(String separator);
    void appendNaming(String separator, Parameter parameter);
    void appendNaming(String separator, Object returnValue);
}
