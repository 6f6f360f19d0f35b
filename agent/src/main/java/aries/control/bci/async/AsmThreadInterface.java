/*
 * Works per method through patch(ClassWrapper, MethodWrapper): only <init> is accepted, and each
 * of its returns is preceded by a start-hook call, so the hook sees the object after the
 * constructor body has completed. Unlike most patches here, no target check runs before
 * instrumenting.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.Iterator;

/**
 * Calls the start hook with this before each return of the constructors.
 */
public class AsmThreadInterface extends AbstractPatch{
    /**
     * Copied from the builder at construction; names the hook class, the start method and its
     * descriptor.
     */
    private final BCI_TYPE bciType;

    private AsmThreadInterface(final Builder builder){
        this.bciType = builder.bciType;
    }

    public static class Builder implements IBuilder {
        private final BCI_TYPE bciType;

        public Builder(BCI_TYPE bciType){
            this.bciType = bciType;
        }

        @Override
        public AsmThreadInterface build() {
            return new AsmThreadInterface(this);
        }
    }

    @Override
    public boolean patch(ClassWrapper cw, MethodWrapper mw) {
        MethodNode m = mw.method;
        // Any method that is not a constructor gets false and is left unchanged.
        if(!"<init>".equals(m.name)) return false;

        return instrumentReturns(m);
    }

    private boolean instrumentReturns(MethodNode m) {
        InsnList list = m.instructions;

        AbstractInsnNode current = null;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            current = (AbstractInsnNode) iter.next();

            if(!ASMUtil.isReturnNode(current)){
                continue;
            }

            // Constructors exit through plain return, so the hook runs once per exit path; a
            // constructor that throws skips it.
            list.insertBefore(current, createStartCall());
        }
        return true;
    }

    private InsnList createStartCall() {
        InsnList list = new InsnList();
        // Only this is pushed, so startSignature must take a single reference argument.
        list.add(ASMUtil.createALOAD(0));
        list.add(ASMUtil.createINVOKESTATIC(bciType.getClassName(),
            bciType.start(),
            bciType.startSignature()));

        return list;
    }
}
