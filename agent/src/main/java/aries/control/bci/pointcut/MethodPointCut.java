/*
 * Patches methods selected by class, superclass, interface and wildcard-pattern settings, with an
 * access mask, through the METHOD patch. When none of these select a class, it can fall back to
 * auto-profile targets patched by a separate METHOD_SAMPLING executor. refresh rebuilds every map
 * from configuration, then reloads the auto-profile targets, then refreshes the filter. Because
 * the auto-profile step reads classPointCuts, it must run after classPointCuts is rebuilt.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.CommonPointCutUtil;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.MethodPointCutFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.PointCutUtil;
import aries.control.pointcut.WildcardPointCutMap;
import aries.control.util.EmptyUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class MethodPointCut extends AbstractMethodPointCut {
    private ClassPointCutMap autoProfileTargets;
    private final PatchExecutor samplingExecutor;

    public MethodPointCut() {
        this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.METHOD);
        this.samplingExecutor = new PatchExecutor(getClass().getSimpleName() + " by AutoMethodProfiler", BCI_TYPE.METHOD_SAMPLING);

        this.pointCutFilter = new MethodPointCutFilter();
        this.autoProfileTargets = new ClassPointCutMap();

        this.refresh();
    }

    @Override
    public void refresh() {
        this.classPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_method_class"));
        this.superPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_method_super"));
        this.interfacePointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_method_interface"));
        this.patternPointCuts = WildcardPointCutMap.fromSpecs2(ConfigCache.getValues("profile_method_pattern"));

        this.accessMask = CommonPointCutUtil.makeAccess(ConfigCache.getValues("profile_method_access"));

        // Runs after classPointCuts is rebuilt because it drops auto-profile classes that are
        // already configured explicitly.
        this.loadAutoProfileTargets();

        filter().refresh();
    }

    private void loadAutoProfileTargets() {
        // When auto profiling is off or has no targets, the previous autoProfileTargets map is
        // kept rather than reset.
        if(!ConfigCache.getBoolean("enable_auto_profile") || EmptyUtil.isEmpty(ConfigCache.getValues("auto_profile_method_class"))) {
            return;
        }

        this.autoProfileTargets = new ClassPointCutMap();

        for(final String autoProfileTarget: ConfigCache.getValues("auto_profile_method_class")) {
            // The class part of each entry decides exclusion. If profile_method_class already
            // names that class, the entry is skipped so the class is patched only by the regular
            // executor.
            if(!this.classPointCuts.containsClass(PointCutUtil.divideClassMethod(autoProfileTarget)[0])) {
                this.autoProfileTargets.addSpec(autoProfileTarget);
            }
        }
    }

    @Override
    public boolean perform(final ClassLoader loader, final Class cls, final byte[] classfileBuffer, final ClassWrapper cw) {
        if(!filter().allow(cw))
            return false;

        // Explicit configuration wins: when findPointCut returns a pointcut, the sampling map is
        // never consulted for this class.
        final MethodPointCut2 pointCut = this.findPointCut(cls, cw);
        if(pointCut != null)
            return this.patchMethods(this.patchExecutor, cw, pointCut);

        // The constructor creates an empty map and refresh only replaces it, so this null check
        // does not fire for maps built here.
        if(this.autoProfileTargets == null)
            return false;

        final MethodPointCut2 samplingPointCut = this.autoProfileTargets.getPointCut(cw.getClassName());
        if(samplingPointCut != null)
            return this.patchMethods(this.samplingExecutor, cw, samplingPointCut);
        else
            return false;
    }
}
