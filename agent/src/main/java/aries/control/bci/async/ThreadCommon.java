/*
 * Shared base for the thread patches: wraps the first eligible run method in a try/catch that
 * hands this and the Throwable to the end hook and rethrows, and builds a start call from this
 * plus a chosen local slot. AsmThread uses both pieces, passing the thread-name slot to
 * createStartCall.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.HookingUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.List;

public class ThreadCommon extends AbstractPatch{
    private static final String RUN_METHOD = "run";

    public boolean patch(ClassWrapper cw, String hookName, BCI_TYPE bciType) {
        for (MethodWrapper mw : (List<MethodWrapper>) cw.methodWrappers) {
            // Methods that isOverMethodBytes flags for the hook class are skipped before the name
            // test.
            if(HookingUtil.isOverMethodBytes(bciType.getClassName(), mw)) continue;

            if(RUN_METHOD.equals(mw.method.name)){
                // Stops at the first run found; its result is returned and later run methods are
                // not visited.
                return instrumentRun(mw.method,hookName,  bciType);
            }
        }

        // False when the class has no eligible run method.
        return false;
    }

    protected boolean instrumentRun(MethodNode m, String hookName, final BCI_TYPE bciType) {
        // A run failing the target check is left unchanged and false is returned.
        if(!ASMUtil.checkTarget(m)) return false;

        // Names for the injected try block and catch local derive from hookName through the
        // inherited prefix helpers.
        ASMUtil.wrapTryCatchThrowableAndPropagate(m, nameWithPrefixD(hookName), nameWithPrefixF(hookName), new CatchBlockInstructionFactory() {
            @Override
            public InsnList create(LocalVariableNode throwableVar) {
                InsnList list = new InsnList();
                // Passes this and the caught Throwable, matching endSignature; after the hook the
                // wrapper rethrows.
                list.add(ASMUtil.createALOAD(0));
                list.add(ASMUtil.createALOAD(throwableVar.index));
                list.add(ASMUtil.createINVOKESTATIC(bciType.getClassName(),
                        bciType.end(),
                        bciType.endSignature()));
                return list;
            }
        });

        return true;
    }

    /**
     * index is a local slot, not a parameter position; AsmThread passes the slot it looked up for
     * the thread name.
     */
    protected InsnList createStartCall(int index, BCI_TYPE bciType) {
        InsnList list = new InsnList();
        list.add(ASMUtil.createALOAD(0));
        list.add(ASMUtil.createALOAD(index));
        list.add(ASMUtil.createINVOKESTATIC(bciType.getClassName(),
            bciType.start(),
            bciType.startSignature()));

        return list;
    }
}
