/*
 * Injects a start-hook call in front of every return in methods named connect, so the hook runs
 * after connect's body has finished rather than on entry. No state is kept and no exception path
 * is covered: a connect that throws never reaches the hook.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.pointcut.MethodFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;
import java.util.List;

/**
 * Calls the start hook with this and the first argument before each return of connect methods.
 */
public class AsmSocketChannelConnect extends AbstractPatch{
    private final Builder builder;


    private AsmSocketChannelConnect(final Builder builder){
        this.builder = builder;
    }

    public static class Builder implements IBuilder {
        private final BCI_TYPE bciType;

        public Builder(BCI_TYPE bciType){
            this.bciType = bciType;
        }

        @Override
        public AsmSocketChannelConnect build() {
            return new AsmSocketChannelConnect(this);
        }
    }

    @Override
    public byte[] patch(byte[] classBytes) {
        final ClassWrapper cw = ASMUtil.parse(classBytes);
        for (MethodWrapper m : (List<MethodWrapper>) cw.methodWrappers) {
            // Matching is by name only through MethodFilter, and the result of patch(cw, m) is not
            // checked.
            if(MethodFilter.matchesMethodNames(cw, m, new String[]{"connect"})){
                patch(cw, m);
            }
        }

        return ASMUtil.toBytes(cw);
    }

    @Override
    public boolean patch(ClassWrapper cw, MethodWrapper mw) {
        return instrumentReturns(cw.getClassName(), mw.method);
    }

    private boolean instrumentReturns(String className, MethodNode m) {
        if(!ASMUtil.checkTargetWithInner(m)) return false;

        InsnList list = m.instructions;

        AbstractInsnNode current = null;
        // Inserting before the current node leaves the iterator's next node unchanged, and the
        // inserted code holds no return, so each original return gets exactly one call.
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            current = (AbstractInsnNode) iter.next();

            if(!ASMUtil.isReturnNode(current)){
                continue;
            }

            list.insertBefore(current, createStartCall());
        }
        // True once the target check passes, even when the method has no return instruction and
        // nothing was inserted.
        return true;
    }


    private InsnList createStartCall() {
        InsnList list = new InsnList();
        // Slot 0 is this and slot 1 the first parameter, so a static connect or one with a
        // primitive first parameter would not fit these loads.
        list.add(ASMUtil.createALOAD(0));
        list.add(ASMUtil.createALOAD(1));
        list.add(ASMUtil.createINVOKESTATIC(builder.bciType.getClassName(),
            builder.bciType.start(),
            builder.bciType.startSignature()));

        return list;
    }
}
