package aries.base.profile;

import aries.base.Parameter;
import aries.base.StrictAssociateBaseConfigValue;
import aries.base.profile.dummy.ProfileServiceDummy;

/**
 * Static entry point for service profiling. The delegate starts as the dummy and set(null)
 * restores it, so calls never see a null delegate.
 */
public class ProfileService {

    public static final String START_METHOD = "start";
    public static final String END_METHOD = "end";
    public static final String REJECT_METHOD = "reject";
    public static final String RETURN_BOOLEAN_METHOD = "rboolean";
    public static final String RETURN_INT_METHOD = "rint";
    /**
     * Method names as declared below. rboolean, rint and rObject forward to returnBoolean,
     * returnInt and returnObject, so renaming either side means updating these constants.
     */
    public static final String RETURN_OBJECT = "rObject";

    public static final String GUID_BY_PARAMETER = "setGuidByParameter";
    public static final String GUID_BY_PARAMETER_SIGNATURE = "(ILjava/lang/String;Laries/base/Parameter;)V";
    public static final String GUID_BY_RETURN = "setGuidByReturn";
    public static final String GUID_BY_RETURN_SIGNATURE = "(Ljava/lang/String;Ljava/lang/Object;I)V";
    public static final String USERID_BY_PARAMETER = "setUserByParameter";
    public static final String USERID_BY_PARAMETER_SIGNATURE = "(ILjava/lang/String;Laries/base/Parameter;)V";
    public static final String USERID_BY_RETURN = "setUserByReturn";
    public static final String USERID_BY_RETURN_SIGNATURE = "(Ljava/lang/String;Ljava/lang/Object;I)V";
    public static final String CLIENT_IP_BY_PARAMETER = "setClientIpByParameter";
    public static final String CLIENT_IP_BY_PARAMETER_SIGNATURE = "(ILjava/lang/String;Laries/base/Parameter;)V";
    public static final String CLIENT_IP_BY_RETURN = "setClientIpByReturn";
    public static final String CLIENT_IP_BY_RETURN_SIGNATURE = "(Ljava/lang/String;Ljava/lang/Object;I)V";
    public static final String GUID_BY_HTTP = "sendGuidByHttp";
    public static final String GUID_BY_HTTP_SIGNATURE = "(ILjava/lang/String;Laries/base/Parameter;)V";

    public static final String LEAK_CHECKER_OPEN = "leakCheckerOpen";
    public static final String LEAK_CHECKER_OPEN_SIGNATURE = "(Ljava/lang/String;I)V";

    public static final String LEAK_CHECKER_CLOSE = "leakCheckerClose";
    public static final String LEAK_CHECKER_CLOSE_SIGNATURE = "(Ljava/lang/String;I)V";

    private static IProfileService profile = ProfileServiceDummy.getInstance();

    private ProfileService() {

    }

    public static void set(IProfileService impl) {
        if (impl == null) {
            profile = ProfileServiceDummy.getInstance();
        } else {
            profile = impl;
        }
    }

    /**
     * Only this start and the five-argument one check StrictAssociateBaseConfigValue. When it is
     * disabled the delegate is skipped and null is returned. end, reject and the r* helpers are
     * not gated and forward whatever stat they get.
     */
    public static Object start(int hash, String fullDescriptor, Object request, Object response) {
        if (StrictAssociateBaseConfigValue.enable()) {
            return profile.start(hash, fullDescriptor, request, response);
        }
        return null;
    }

    public static void end(Object stat, Throwable throwable) {
        profile.end(stat, throwable);
    }

    public static Object start(int originHash, String originFullDescriptor, int hash, String fullDescriptor, Parameter parameter) {
        if (StrictAssociateBaseConfigValue.enable()) {
            return profile.start(originHash, originFullDescriptor, hash, fullDescriptor, parameter);
        }
        return null;
    }

    public static void end(Object rtn, Object stat, Throwable throwable) {
        profile.end(rtn, stat, throwable);
    }

    public static boolean reject(Object stat) {
        return profile.reject(stat);
    }

    public static boolean rboolean(Object stat) {
        return profile.returnBoolean(stat);
    }

    public static int rint(Object stat) {
        return profile.returnInt(stat);
    }

    public static Object rObject(Object stat) {
        return profile.returnObject(stat);
    }

    public static void setGuidByParameter(int hash, String fullDescriptor, Parameter parameter) {
        profile.setGuidByParameter(hash, fullDescriptor, parameter);
    }

    /**
     * Argument order differs from the delegate's. The descriptor above fixes (String, Object,
     * int), while IProfileService takes hash first, so the call reorders them.
     */
    public static void setGuidByReturn(String fullDescriptor, Object returnValue, int hash) {
        profile.setGuidByReturn(hash, fullDescriptor, returnValue);
    }

    public static void setUserByParameter(int hash, String fullDescriptor, Parameter parameter) {
        profile.setUserByParameter(hash, fullDescriptor, parameter);
    }

    /**
     * Same reordering as setGuidByReturn: hash moves from last to first.
     */
    public static void setUserByReturn(String fullDescriptor, Object returnValue, int hash) {
        profile.setUserByReturn(hash, fullDescriptor, returnValue);
    }

    public static void setClientIpByParameter(int hash, String fullDescriptor, Parameter parameter) {
        profile.setClientIpByParameter(hash, fullDescriptor, parameter);
    }

    /**
     * Same reordering as setGuidByReturn: hash moves from last to first.
     */
    public static void setClientIpByReturn(String fullDescriptor, Object returnValue, int hash) {
        profile.setClientIpByReturn(hash, fullDescriptor, returnValue);
    }

    public static void sendGuidByHttp(int hash, String fullDescriptor, Parameter parameter) {
        profile.sendGuidByHttp(hash, fullDescriptor, parameter);
    }

    public static void leakCheckerOpen(String id, int index) {
        profile.leakCheckerOpen(id, index);
    }

    public static void leakCheckerClose(String id, int index) {
        profile.leakCheckerClose(id, index);
    }
}
