/*
 * Accepts only methods named run that pass the target check, then builds a state local spanning
 * the body, an end call at each return and a try/catch-Throwable wrapper. The end method is called
 * with two fixed descriptors, one taking the state alone and one taking this and the Throwable, so
 * the hook class needs both forms. The injected local and wrapper names come from the builder's
 * prefix.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * Instruments run: stores the result of the start hook in a new local variable,
 * passes it to the end hook before each return, and passes this and the Throwable
 * to the end hook before rethrowing.
 */
public class AsmThreadInterfaceInvoke extends AbstractPatch{
    private static final String RUN_METHOD = "run";
    /**
     * The exception path passes this rather than the state, so the hook gets the instance and the
     * Throwable.
     */
    private static final String THROWABLE_DESC = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";
    private static final String OBJECT_DESC = "(Ljava/lang/Object;)V";

    private final Builder builder;

    private AsmThreadInterfaceInvoke(final Builder builder){
        this.builder = builder;
    }

    public static class Builder implements IBuilder {
        private final String prefix;
        private final BCI_TYPE bciType;

        public Builder(String prefix, BCI_TYPE bciType){
            this.prefix = prefix;
            this.bciType = bciType;
        }

        @Override
        public AsmThreadInterfaceInvoke build() {
            return new AsmThreadInterfaceInvoke(this);
        }
    }

    /**
     * With prefix "x" the three names are "_cx_", "_dx_" and "_fx_"; the leading letter keeps the
     * state local, try block and catch names apart.
     */
    private String getStateVarName() {
        return "_c" + builder.prefix + "_";
    }

    private String getTryBlockName() {
        return "_d" + builder.prefix + "_";
    }

    private String getCatchName() {
        return "_f" + builder.prefix + "_";
    }


    @Override
    public boolean patch(ClassWrapper cw, MethodWrapper mw) {

        if(!RUN_METHOD.equals(mw.method.name)) return false;
        if(!ASMUtil.checkTarget(mw.method)) return false;

        return instrumentRun(mw.method);
    }

    private boolean instrumentRun(MethodNode m){
        LabelNode l0 = new LabelNode();
        LabelNode l1 = new LabelNode();

        final LocalVariableNode _stateVar_ = ASMUtil.addNewLocalVariable
                (m, getStateVarName(), Type.getType(Object.class), l0, l1);


        // Each return gets end(state) with OBJECT_DESC, not the BCI_TYPE end signature.
        ASMUtil.insertBeforeAllReturnInstrument(m.instructions, new InstructionFactory() {

            @Override
            public InsnList create() {
                InsnList list = new InsnList();
                list.add(ASMUtil.createALOAD(_stateVar_.index));
                list.add(ASMUtil.createINVOKESTATIC(builder.bciType.getClassName(),
                        builder.bciType.end(),
                        OBJECT_DESC));

                return list;
            }
        });

        // On any Throwable the handler calls end(this, throwable) and the wrapper then rethrows,
        // so the state value is not passed on this path.
        ASMUtil.wrapTryCatchThrowableAndPropagate(m, getTryBlockName(), getCatchName(), new CatchBlockInstructionFactory() {

            @Override
            public InsnList create(LocalVariableNode throwableVar) {
                InsnList list = new InsnList();
                list.add(ASMUtil.createALOAD(0));
                list.add(ASMUtil.createALOAD(throwableVar.index));
                list.add(ASMUtil.createINVOKESTATIC(builder.bciType.getClassName(),
                        builder.bciType.end(),
                        THROWABLE_DESC));
                return list;
            }
        });

        // Start code is placed after the return and catch passes; l1 is appended after everything
        // already in the list, so the state local's range spans them.
        LabelNode _dummy_ = new LabelNode();
        ASMUtil.insertBefore(m.instructions, _dummy_);
        ASMUtil.insertBefore(m.instructions, createStartCall(m, _stateVar_));
        ASMUtil.insertBefore(m.instructions, l0);
        m.instructions.add(l1);
        return true;
    }

    private InsnList createStartCall(MethodNode m, LocalVariableNode _stateVar_) {
        InsnList list = new InsnList();
        list.add(ASMUtil.createALOAD(0));
        // The start hook receives this, and its result is stored in the state local read by every
        // end call at a return.
        list.add(ASMUtil.createINVOKESTATIC(builder.bciType.getClassName(),
            builder.bciType.start(),
            builder.bciType.startSignature()));
        list.add(ASMUtil.createASTORE(_stateVar_));

        return list;
    }
}
