/*
 * Holds the process-wide adapter for each tracing extension point and lets configuration swap one
 * in by class name. setAdapter takes an interface name and an implementation class name, loads
 * that class reflectively and stores it in the matching static field. The getters then hand out
 * whatever was stored last. Each field starts as a Default* instance, and a separate final copy of
 * each default is the fallback when loading fails or the class name is blank.
 */
package aries.runtime.tracer.adapter;

import aries.base.log.Logger;
import aries.base.profile.IAdapterCustomMethod;
import aries.runtime.IAdapterExternalCall;
import aries.runtime.IAdapterGuid;
import aries.runtime.IAdapterHttpService;
import aries.runtime.IAdapterMethod;
import aries.runtime.IAdapterService;
import aries.runtime.IAdapterServiceName;
import aries.runtime.IAdapterUser;
import aries.util.StringUtils;

/**
 * Profile Adaptor Factory
 */

public class ProfileAdapter {

    /**
     * These are the current adapters: setAdapter replaces them and the getters read them.
     */
    private static IAdapterHttpService httpService = new DefaultHttpService();
    private static IAdapterService nonHttpService = new DefaultService();
    private static IAdapterServiceName serviceName = new DefaultServiceName();
    private static IAdapterMethod method = new DefaultMethod();
    private static IAdapterExternalCall externalCall = new DefaultExternalCall();
    private static IAdapterGuid guid = new DefaultGuid();
    private static IAdapterUser user = new DefaultUser();
    private static IAdapterCustomMethod customMethod = new DefaultCustomMethod();

    /**
     * These fallback instances are never reassigned, and newInstance returns the matching one when
     * the requested class cannot be used.
     */
    private static final IAdapterHttpService defaultHttpService = new DefaultHttpService();
    private static final IAdapterService defaultNonHttpService = new DefaultService();
    private static final IAdapterServiceName defaultServiceName = new DefaultServiceName();
    private static final IAdapterMethod defaultMethod = new DefaultMethod();
    private static final IAdapterExternalCall defaultExternalCall = new DefaultExternalCall();
    private static final IAdapterGuid defaultGuid = new DefaultGuid();
    private static final IAdapterUser defaultUser = new DefaultUser();
    private static final IAdapterCustomMethod defaultCustomMethod = new DefaultCustomMethod();

    private ProfileAdapter() {
    }

    /**
     * type must be the fully qualified interface name. For example, "aries.runtime.IAdapterMethod"
     * with className "aries.runtime.tracer.adapter.MethodAdapterCatchErrorImpl" matches only the
     * IAdapterMethod branch and replaces method. A type that matches no interface changes nothing,
     * and at most one field is replaced per call.
     */
    public static void setAdapter(String type, String className) {

        if (sameAdaptor(IAdapterHttpService.class, type, httpService.getClass(), className))
            ProfileAdapter.httpService = (IAdapterHttpService) newInstance(className, defaultHttpService);
        else if (sameAdaptor(IAdapterService.class, type, nonHttpService.getClass(), className))
            ProfileAdapter.nonHttpService = (IAdapterService) newInstance(className, defaultNonHttpService);
        else if (sameAdaptor(IAdapterServiceName.class, type, serviceName.getClass(), className))
            ProfileAdapter.serviceName = (IAdapterServiceName) newInstance(className, defaultServiceName);
        else if (sameAdaptor(IAdapterMethod.class, type, method.getClass(), className))
            ProfileAdapter.method = (IAdapterMethod) newInstance(className, defaultMethod);
        else if (sameAdaptor(IAdapterExternalCall.class, type, externalCall.getClass(), className))
            ProfileAdapter.externalCall = (IAdapterExternalCall) newInstance(className, defaultExternalCall);
        else if (sameAdaptor(IAdapterGuid.class, type, guid.getClass(), className))
            ProfileAdapter.guid = (IAdapterGuid) newInstance(className, defaultGuid);
        else if (sameAdaptor(IAdapterUser.class, type, user.getClass(), className))
            ProfileAdapter.user = (IAdapterUser) newInstance(className, defaultUser);
        else if (sameAdaptor(IAdapterCustomMethod.class, type, customMethod.getClass(), className))
            ProfileAdapter.customMethod = (IAdapterCustomMethod) newInstance(className, defaultCustomMethod);
    }

    /**
     * This is true only when type names this interface and the current adapter is not already of
     * the requested class. Repeating a setting therefore keeps the existing instance and its
     * state.
     */
    private static boolean sameAdaptor(Class<?> interfaceClass, String type, Class<?> adaptorClass, String adaptorClassName) {
        return isSameType(interfaceClass, type) && !isSameInstance(adaptorClass, adaptorClassName);
    }

    private static boolean isSameType(Class<?> clazz, String type) {
        return clazz != null && clazz.getName().equals(type);
    }

    private static boolean isSameInstance(Class<?> clazz, String className) {
        return clazz.getName().equals(className);
    }

    private static Object newInstance(String className, Object defaultObject) {
        try {
            // A class name rejected by StringUtils.isNotNone puts the default back in the slot.
            if (!StringUtils.isNotNone(className)) return defaultObject;

            // The class needs an accessible no-argument constructor; any failure, including a
            // missing class, ends in the catch below.
            Object object = Class.forName(className).newInstance();

            Logger.info("I001", "load to adapter class : " + className);

            return object;
        } catch (Exception e) {
            // Failures are logged only at debug level, so a misspelled class name quietly leaves
            // the default adapter in place.
            Logger.debug("I001", e);
            return defaultObject;
        }
    }

    public static IAdapterHttpService getHttp() {
        return httpService;
    }

    public static IAdapterService getService() {
        return nonHttpService;
    }

    public static IAdapterServiceName getServiceName() {
        return serviceName;
    }

    public static IAdapterMethod getMethod() {
        return method;
    }

    public static IAdapterExternalCall getExternalCall() {
        return externalCall;
    }

    public static IAdapterGuid getGuid() {
        return guid;
    }

    public static IAdapterUser getUser() {
        return user;
    }

    public static IAdapterCustomMethod getCustomMethod() {
        return customMethod;
    }
}
