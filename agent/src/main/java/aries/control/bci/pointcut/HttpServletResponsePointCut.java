/*
 * Patches methods whose names match sendError in classes that HttpServletResponseFilter admits.
 * The constructor builds the patch executor from the HTTP_SERVLET_RESPONSE patch and installs the
 * filter before calling refresh, because refresh uses that filter. perform returns false without
 * patching when the filter rejects the class. Otherwise the executor walks the methods and applies
 * the patch where the callback's condition holds.
 */
package aries.control.bci.pointcut;

import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCIFactory;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.filter.HttpServletResponseFilter;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class HttpServletResponsePointCut extends AbstractDefaultPointCut {

    private MethodPointCut2 targetMethods = new MethodPointCut2();

    public HttpServletResponsePointCut() {
        this.patchExecutor = new PatchExecutor(this.getClass().getSimpleName(), BCIFactory.create(BCI_TYPE.HTTP_SERVLET_RESPONSE));
        this.pointCutFilter = new HttpServletResponseFilter();

        this.refresh();
    }

    @Override
    public void refresh() {
        this.pointCutFilter.refresh();
        // targetMethods is created once and never cleared, so every refresh calls addPattern on
        // the same object again.
        this.targetMethods.addPattern("sendError");
    }

    @Override
    public boolean perform(final ClassLoader loader, final Class cls, final byte[] classfileBuffer, final ClassWrapper cw) {
        if(filter().allow(cw))
            return this.patchMatchingMethods(cw, this.targetMethods);
        else
            return false;
    }

    /**
     * The anonymous callback accepts a method only if MethodFilter deems it hookable for this
     * class and it matches the targets. Its patch step simply delegates to the supplied Patch for
     * that class and method.
     */
    private boolean patchMatchingMethods(ClassWrapper cw, MethodPointCut2 targets) {
        return this.patchExecutor.patch(cw, targets, new PatchCallback() {
            @Override
            public boolean condition(MethodWrapper mw, ClassWrapper cw, MethodPointCut2 targets) {
                return MethodFilter.isHookableMethod(cw.getClassName(), mw)
                        && ASMPointCutUtil.isMethodOk(mw, targets);
            }

            @Override
            public boolean patch(MethodWrapper mw, Patch patch, ClassWrapper cw) {
                return patch.patch(cw, mw);
            }
        });
    }
}
