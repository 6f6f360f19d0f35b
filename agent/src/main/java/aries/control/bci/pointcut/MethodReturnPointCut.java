/*
 * Instruments method returns for classes listed in the "profile_method_return" configuration. The
 * constructor wires a patch executor, a point-cut filter, a basic callback and a return filter,
 * then refreshes to load targets. perform applies both filters, looks up the class's point cut and
 * patches its methods through the executor.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchCallbackBasic;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.MethodPointCutFilter;
import aries.control.bci.filter.MethodReturnFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * This class is about method return instrumentation
 */
public class MethodReturnPointCut extends AbstractDefaultPointCut {

    private final PatchCallback patchCallback;
    private ClassPointCutMap returnTargets;
    private final ClassFilter returnFilter;

    public MethodReturnPointCut() {
        this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.METHOD_RETURN);
        this.pointCutFilter = new MethodPointCutFilter();
        this.patchCallback = new PatchCallbackBasic(this.pointCutFilter);
        this.returnFilter = new MethodReturnFilter();

        // Must run after returnFilter is assigned, because refresh calls returnFilter.refresh()
        // and would hit null earlier.
        this.refresh();
    }

    @Override
    public void refresh() {
        // The map is rebuilt whole on each refresh, so classes dropped from the configuration stop
        // matching.
        this.returnTargets = ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_method_return"));

        this.pointCutFilter.refresh();
        this.returnFilter.refresh();
    }

    @Override
    public boolean isTarget(final String s) {
        return this.returnTargets.getPointCut(s) != null;
    }

    @Override
    public boolean perform(final ClassLoader loader, final Class cls, final byte[] classfileBuffer, final ClassWrapper cw) {
        // Both the point-cut filter and the return filter must accept the class; a rejection by
        // either leaves it unpatched and returns false.
        if(!this.filter().allow(cw) || !this.returnFilter.isA(cw))
            return false;

        final MethodPointCut2 pointCut = this.returnTargets.getPointCut(cw.getClassName());
        // A class that passes the filters but has no point cut returns false; otherwise the
        // executor's patch result is returned.
        return pointCut != null && this.patchReturnMethods(cw, pointCut);
    }

    private boolean patchReturnMethods(ClassWrapper cw, MethodPointCut2 pointCut) {
        return this.patchExecutor.patch(cw, pointCut, this.patchCallback);
    }
}
