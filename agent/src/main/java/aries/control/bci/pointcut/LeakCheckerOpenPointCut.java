/*
 * Weaves the open side of object leak checking into classes listed under
 * parsed_object_leak_checker_open. perform rejects classes the filter refuses, looks up the
 * class's method pointcut by exact class name, and patches only when one exists. A class with no
 * entry returns false without patching.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchCallbackBasic;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.DummyFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;

//object leak check용 포인트 컷
public class LeakCheckerOpenPointCut extends AbstractPointCut {

    private PatchCallback patchCallback;

    public LeakCheckerOpenPointCut(){
        this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.LEAK_CHECKER_OPEN);
        // The filter is assigned before the callback is built, so the callback receives this
        // DummyFilter instance.
        this.pointCutFilter = new DummyFilter();
        this.patchCallback = new PatchCallbackBasic(this.pointCutFilter);

        this.refresh();
    }

    @Override
    public void refresh() {
        this.classPointCuts = ClassPointCutMap.fromSpecs(ConfigCache.getValues("parsed_object_leak_checker_open"));
        this.filter().refresh();
    }

    @Override
    public boolean perform(final ClassLoader loader, final Class cls, final byte[] classfileBuffer, final ClassWrapper cw) {
        if(!filter().allow(cw)) return false;

        // Short-circuit: a null pointcut returns false without invoking the patch executor.
        final MethodPointCut2 pointCut = this.classPointCuts.getPointCut(cw.getClassName());
        return pointCut != null && this.patchOpenMethods(cw, pointCut);
    }

    private boolean patchOpenMethods(ClassWrapper cw, MethodPointCut2 pointCut) {
        return this.patchExecutor.patch(cw, pointCut, this.patchCallback);
    }
}
