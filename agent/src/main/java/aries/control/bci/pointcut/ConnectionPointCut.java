/*
 * Hooks JDBC connection acquisition and release, taking one of two paths in perform. A class that
 * ConnectionFilter classifies as a DataSource gets its no-argument and (String,String)
 * getConnection methods patched with GET_CONNECTION. Any other class is looked up in the
 * configured get and close point-cut maps and patched through the matching executor. A successful
 * patch calls BootClassPointCut.trigger(), so JDK-level tracing is switched on the first time a
 * connection class is instrumented.
 */
package aries.control.bci.pointcut;

import aries.base.log.Logger;
import aries.control.bci.ASMPointCutUtil;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.Patch;
import aries.control.bci.PatchCallback;
import aries.control.bci.PatchExecutor;
import aries.control.bci.asm.util.HookingUtil;
import aries.control.bci.filter.ConnectionFilter;
import aries.control.pointcut.MethodFilter;
import aries.control.pointcut.MethodPointCut2;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class ConnectionPointCut extends AbstractConnectionPointCut {

    private final PatchExecutor getConnectionPatcher;
    private final PatchExecutor closeConnectionPatcher;

    public ConnectionPointCut() {
        // Each executor is tied to one BCI type and labelled with this class's simple name. They
        // are created before refresh() runs.
        getConnectionPatcher = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.GET_CONNECTION);
        closeConnectionPatcher = new PatchExecutor(getClass().getSimpleName(), BCI_TYPE.CLOSE_CONNECTION);
        refresh();
    }

    public boolean perform(ClassLoader cl, Class clazz, byte[] data/*unused*/, ClassWrapper classWrapper) {

        if (!filter().allow(classWrapper)) {
            return false;
        }
        boolean patched = false;
        // The DataSource check wins: a class classified as a DataSource never goes through the
        // configured get/close point cuts.
        if (ConnectionFilter.isADataSource(classWrapper.getClassName())) {
            patched =  patchDataSource(classWrapper);
        } else {
            MethodPointCut2 pc = getConnectionPointCuts.getPointCut(classWrapper.getClassName());
            // Both conditions are required: a configured point cut for this class name, and
            // ConnectionFilter accepting it as a get class.
            if (pc != null && ConnectionFilter.isAGetClass(classWrapper.getClassName())) {
                patched = patchGetConnection(classWrapper, pc);
            }
            pc = closeConnectionPointCuts.getPointCut(classWrapper.getClassName());
            if (pc != null && ConnectionFilter.isACloseClass(classWrapper.getClassName())) {
                // The result is OR-ed in, so perform reports true if either hook was applied, and
                // one class can receive both get and close hooks.
                patched |= patchCloseConnection(classWrapper, pc);
            }
        }
        if (patched) {
            BootClassPointCut.trigger();
        }
        return patched;
    }

    private boolean patchDataSource(ClassWrapper classWrapper) {
        // No point cut is passed because DataSource methods are chosen by their signature, not by
        // configuration.
        return getConnectionPatcher.patch(classWrapper, null, new PatchCallback() {

            public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodPointCut2 pc) {
                if ("getConnection".equals(methodWrapper.method.name) && MethodFilter.isHookableMethod(classWrapper.getClassName(), methodWrapper)) {
                    String formatedMethodName = HookingUtil.makeSimpleMethodInfo(methodWrapper.method);
                    // Only these two simplified signatures qualify. A getConnection overload with
                    // any other parameter list is neither logged nor patched.
                    if ("getConnection()".equals(formatedMethodName) || "getConnection(String,String)".equals(formatedMethodName)) {
                        Logger.info("I001", "[BCI ConnectionPointCut] JDBC DataSource(Type3) getConnection = "
                                + classWrapper.getClassName() + '.' + methodWrapper.getNameWithDescription());
                        return true;
                    }
                }
                return false;
            }

            public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
                return patch.patch(methodWrapper);
            }
        });
    }

    private boolean patchGetConnection(ClassWrapper classWrapper, MethodPointCut2 pc) {
        return getConnectionPatcher.patch(classWrapper, pc, new PatchCallback() {

            public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodPointCut2 pc) {
                // A method is patched only if it is hookable and also matches the configured point
                // cut through ASMPointCutUtil.isMethodOk.
                return MethodFilter.isHookableMethod(classWrapper.getClassName(), methodWrapper) && ASMPointCutUtil.isMethodOk(methodWrapper, pc);
            }

            public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
                return patch.patch(methodWrapper);
            }
        });
    }

    private boolean patchCloseConnection(ClassWrapper classWrapper, MethodPointCut2 pc) {
        return closeConnectionPatcher.patch(classWrapper, pc, new PatchCallback() {

            public boolean condition(MethodWrapper methodWrapper, ClassWrapper classWrapper, MethodPointCut2 pc) {
                return MethodFilter.isHookableMethod(classWrapper.getClassName(), methodWrapper) && ASMPointCutUtil.isMethodOk(methodWrapper, pc);
            }

            public boolean patch(MethodWrapper methodWrapper, Patch patch, ClassWrapper classWrapper) {
                return patch.patch(methodWrapper);
            }
        });
    }
}
