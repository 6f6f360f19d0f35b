/*
 * Picks which loaded classes get method-parameter instrumentation, driven by the
 * "profile_method_param" configuration table. The constructor wires a patch executor, a method
 * point-cut filter, an ordered patch callback and a perform executor that joins them. It then
 * calls refresh to load the targets. perform instruments only classes the parameter filter accepts
 * and hands them to the perform executor with the current target map.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.PatchCallbackWithOrder;
import aries.control.bci.PatchExecutor;
import aries.control.bci.PerformExecutor;
import aries.control.bci.filter.MethodParameterFilter;
import aries.control.bci.filter.MethodPointCutFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringKeyHashtable;

public class MethodParameterPointCut extends AbstractDefaultPointCut {

    private final PatchCallbackWithOrder patchCallback;
    private final ClassFilter parameterFilter;
    private final PerformExecutor performExecutor;
    private ClassPointCutMap paramTargets;

    public MethodParameterPointCut() {
        this.patchExecutor = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.METHOD_PARAMETER);
        this.pointCutFilter = new MethodPointCutFilter();
        this.patchCallback = new PatchCallbackWithOrder(this.pointCutFilter);
        this.performExecutor = new PerformExecutor(this, this.patchExecutor, this.patchCallback);

        this.parameterFilter = new MethodParameterFilter();

        // Without this call paramTargets stays null and isTarget would throw on the first lookup.
        this.refresh();
    }

    @Override
    public void refresh() {
        StringKeyHashtable options = ConfigCache.getHashtableForValues("profile_method_param");

        this.paramTargets = ClassPointCutMap.fromTable(options);
        // The callback gets the same table the target map was built from, so both reflect one
        // reload.
        this.patchCallback.setParameter(options);

        filter().refresh();
        this.parameterFilter.refresh();
    }

    @Override
    public boolean isTarget(String s) {
        // A class name is a target only if the map built by the last refresh holds a point cut for
        // it.
        return this.paramTargets.getPointCut(s) != null;
    }

    @Override
    public boolean perform(ClassLoader loader, Class cls, byte[] classfileBuffer, ClassWrapper cw) {
        if (!this.parameterFilter.isA(cw)) {
            return false;
        }

        return this.performExecutor.perform(cw, this.paramTargets);
    }
}
