/*
 * Profiles user-selected methods. refresh rebuilds the class, superclass, interface and
 * wildcard-pattern point-cut maps and the access mask from the profile_custom_* values, then
 * refreshes the filter. perform asks the inherited findPointCut for a point cut matching the class
 * and patches its methods with the CUSTOM_METHOD executor.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.CustomMethodPointCutFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.WildcardPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class CustomMethodPointCut extends AbstractMethodPointCut {

    public CustomMethodPointCut() {
        super();
        patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.CUSTOM_METHOD);
        // The filter must be assigned before refresh(), because refresh ends by calling
        // pointCutFilter.refresh().
        pointCutFilter = new CustomMethodPointCutFilter();
        refresh();
    }

    public void refresh() {
        // Each map is replaced wholesale from the current config values, so entries removed from
        // config disappear on the next refresh.
        classPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_custom_class"));
        superPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_custom_super"));

        interfacePointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_custom_interface"));

        patternPointCuts = WildcardPointCutMap.fromSpecs2(ConfigCache.getValues("profile_custom_pattern"));

        accessMask = CommonPointCutUtil.makeAccess(ConfigCache.getValues("profile_custom_access"));

        pointCutFilter.refresh();
    }

    public boolean perform(ClassLoader cl, Class objectType, byte[] data/*unused*/, ClassWrapper classWrapper) {
        if (!filter().allow(classWrapper)) {
            return false;
        }
        MethodPointCut2 pc = findPointCut(objectType, classWrapper);
        // A null point cut means no configured rule covers this class, and the method returns
        // false without patching.
        return pc != null && patchMethods(patchExecutor, classWrapper, pc);
    }
}
