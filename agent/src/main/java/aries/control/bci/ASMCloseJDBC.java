/*
 * Instruments a method so that, just before every return, the value of an instance field on the
 * current object is passed to a static hook. The Builder takes the hook's owner, name and
 * descriptor and the field name from a BCI_TYPE. patch gets the field through ASMUtil.ensureField,
 * inserts a label at the start and then asks ASMUtil to place a freshly built call sequence ahead
 * of each return instruction.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;

/**
 * 모든 return 직전에 필드값을 지정된 static 메소드로 전달하는 클래스.
 *
 */
public class ASMCloseJDBC extends AbstractPatch implements Patch {
    /**
     * Static method that receives the field value; its descriptor must take exactly that single
     * value.
     */
    private final String hookOwner;
    private final String hookMethodName;
    private final String hookMethodDesc;

    private final String fieldName;

    public ASMCloseJDBC( ASMCloseJDBC.Builder builder) {
        this.hookOwner = builder.owner;
        this.hookMethodName = builder.methodName;
        this.hookMethodDesc = builder.methodDesc;
        this.fieldName = builder.fieldName;
    }

    /**
     *
     * @see aries.control.bci.IBuilder
     *
     */
    public static class Builder implements IBuilder {
        private String owner;
        private String methodName;
        private String methodDesc;
        private String fieldName;

        public Builder( BCI_TYPE bciType) {
            this.owner = bciType.getClassName();
            this.methodName = bciType.start();
            this.methodDesc = bciType.startSignature();
            this.fieldName = bciType.fieldName();
        }

        @Override
        public ASMCloseJDBC build() {
            return new ASMCloseJDBC( this);
        }
    }

    @Override
    public boolean patch(ClassWrapper wrapper, MethodWrapper mw) {
        // The emitted code reads slot 0 as the owning object, so it relies on the method being an
        // instance method; a method rejected by this check is left unchanged and false is
        // returned.
        if (ASMUtil.checkTargetAndStaticWithInner( mw.method) == false)
            return false;

        final ClassWrapper cw = wrapper;
        // The FieldNode returned here is the one referenced by the GETFIELD in every inserted
        // sequence.
        final FieldNode fn = ASMUtil.ensureField( cw, fieldName);
        LabelNode ln = new LabelNode();
        ASMUtil.insertBefore( mw.method.instructions, ln);
        // The factory is called once for each return, because an ASM tree instruction node can
        // belong to only one InsnList and so cannot be shared between insertion points.
        ASMUtil.insertBeforeAllReturnInstrument( mw.method.instructions, new InstructionFactory() {
            @Override
            public InsnList create() {
                return buildCloseCall( cw, fn);
            }
        });

        return true;
    }

    /**
     * Stack trace of the sequence: ALOAD 0 gives [this], GETFIELD gives [field], and INVOKESTATIC
     * consumes the field value.
     */
    private InsnList buildCloseCall( ClassWrapper wrapper, FieldNode fn) {
        InsnList il = new InsnList();
        il.add( ASMUtil.createALOAD( 0));
        il.add( ASMUtil.createGETFIELD( wrapper, fn));
        il.add( ASMUtil.createINVOKESTATIC( hookOwner, hookMethodName, hookMethodDesc));
        return il;
    }
}
