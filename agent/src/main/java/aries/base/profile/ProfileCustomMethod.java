package aries.base.profile;

import aries.base.Parameter;
import aries.base.ParameterWrapper;
import aries.base.profile.dummy.AdapterCustomMethodDummy;

/**
 * Transform 한 메서드의 start 조건
 * <p>
 * Agent 에서 customizing, transform 한 특정 메서드가 실행되기 위한 시작 메서드에 해당함 같은 객체의 end 과 1:1 매칭관계임
 * <p>
 * 최초의 클래스명을 가져오기 위함
 */
public class ProfileCustomMethod {
    /**
     * These must equal the static method names below, or lookups by name fail.
     */
    public static final String METHOD_NAME_START = "start";
    public static final String METHOD_NAME_END = "end";

    /**
     * Never null, since set falls back to the dummy.
     */
    private static IAdapterCustomMethod profile = AdapterCustomMethodDummy.getInstance();

    private ProfileCustomMethod() {
    }

    /**
     * Passing null restores the dummy instead of leaving profile unset.
     */
    public static void set(IAdapterCustomMethod adapterCustomMethod) {
        if (adapterCustomMethod == null) {
            profile = AdapterCustomMethodDummy.getInstance();
        } else {
            profile = adapterCustomMethod;
        }
    }
    public static Object start(int originClass, String originDesc, int methodUid, String description, Parameter parameter) {
        // Each call wraps the raw Parameter in a new ParameterWrapper before handing it on.
        return profile.start(originClass, originDesc, methodUid, description, new ParameterWrapper(parameter));
    }
    public static void end(Object returnValue, Object stat, Throwable throwable) {
        profile.end(returnValue, stat, throwable);
    }
}
