/*
 * Rewrites methods named connect so a start hook runs on entry and an end hook runs on every exit,
 * whether normal or exceptional. patch(byte[]) parses the class, hands each matching method to
 * instrumentConnect and serializes the result. The start hook's return value is kept in a new
 * Object local, and that same value is later given to the end hook, so the two calls share
 * per-invocation state. The end hook always takes the state plus a Throwable slot.
 */
package aries.control.bci.async;

import aries.control.bci.AbstractPatch;
import aries.control.bci.BCI_TYPE;
import aries.control.bci.IBuilder;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.control.pointcut.MethodFilter;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

import java.util.List;

/**
 * Instruments connect methods: stores the result of the start hook in a new local variable,
 * calls the end hook before each return and calls it with the Throwable before rethrowing.
 */
public class AsmSocketChannel extends AbstractPatch{
    /**
     * Holds the BCI_TYPE that names the hook class, the start and end methods with their
     * descriptors, and the id used to name the injected locals and try/catch parts.
     */
    private final Builder builder;


    private AsmSocketChannel(final Builder builder){
        this.builder = builder;
    }

    /**
     * Carries a single BCI_TYPE; the built patch keeps a reference to this builder and reads
     * bciType through it on every instrumentation.
     */
    public static class Builder implements IBuilder {
        private final BCI_TYPE bciType;

        public Builder(BCI_TYPE bciType){
            this.bciType = bciType;
        }

        @Override
        public AsmSocketChannel build() {
            return new AsmSocketChannel(this);
        }
    }

    @Override
    public byte[] patch(byte[] classBytes) {
        final ClassWrapper cw = ASMUtil.parse(classBytes);
        for (MethodWrapper m : (List<MethodWrapper>) cw.methodWrappers) {
            // Methods are matched by name only; the boolean from patch(cw, m) is ignored, so a
            // method rejected by the target check stays as it was and is still serialized.
            if(MethodFilter.matchesMethodNames(cw, m, new String[]{"connect"})){
                patch(cw, m);
            }
        }

        return ASMUtil.toBytes(cw);
    }

    @Override
    public boolean patch(ClassWrapper cw, MethodWrapper mw) {
        return instrumentConnect(cw.getClassName(), mw.method);
    }

    private boolean instrumentConnect(String className, MethodNode m) {
        // A method failing the target check gets no local, label or hook, and false is returned.
        if(!ASMUtil.checkTargetWithInner(m)) return false;

        LabelNode l0 = new LabelNode();
        LabelNode l1 = new LabelNode();
        // The new Object local is scoped from l0 to l1; both labels are placed at the end of this
        // method, so the variable covers the start code and the body.
        final LocalVariableNode _stateVar_ = ASMUtil.addNewLocalVariable
                (m, nameWithPrefixC(builder.bciType.getId()), Type.getType(Object.class), l0, l1);

        ASMUtil.insertBeforeAllReturnInstrument(m.instructions, new InstructionFactory() {
            @Override
            public InsnList create() {
                InsnList list = new InsnList();
                // Normal exit passes the state and null, so the end hook sees null in its
                // Throwable slot when nothing was thrown.
                list.add(ASMUtil.createALOAD(_stateVar_.index));
                list.add(ASMUtil.createACONST_NULL());
                list.add(ASMUtil.createINVOKESTATIC(builder.bciType.getClassName(),
                    builder.bciType.end(),
                    builder.bciType.endSignature()));
                return list;
            }
        });

        // The catch handler calls the same end method and descriptor with the state and the caught
        // Throwable, and the wrapper then rethrows it.
        ASMUtil.wrapTryCatchThrowableAndPropagate(m, nameWithPrefixD(builder.bciType.getId()), nameWithPrefixF(builder.bciType.getId()),
                new CatchBlockInstructionFactory() {
            @Override
            public InsnList create(LocalVariableNode throwableVar) {
                InsnList list = new InsnList();
                list.add(ASMUtil.createALOAD(_stateVar_.index));
                list.add(ASMUtil.createALOAD(throwableVar.index));
                list.add(ASMUtil.createINVOKESTATIC(builder.bciType.getClassName(),
                    builder.bciType.end(),
                    builder.bciType.endSignature()));
                return list;
            }
        });

        // The start code goes in only after the return and catch passes have placed their code; l0
        // comes with it, and l1 is appended after everything already in the list, closing the
        // local's range.
        LabelNode _dummy_ = new LabelNode();
        ASMUtil.insertBefore(m.instructions,_dummy_);
        InsnList init = createStartInstructions(className, m, _stateVar_);
        ASMUtil.insertBefore(m.instructions, init);
        ASMUtil.insertBefore(m.instructions, l0);
        m.instructions.add(l1);
        return true;
    }

    private InsnList createStartInstructions(String className, MethodNode m, LocalVariableNode _stateVar_) {
        InsnList list = new InsnList();
        // Slot 0 is this and slot 1 the first parameter, so connect must be an instance method
        // whose first parameter is a reference.
        list.add(ASMUtil.createALOAD(0));
        list.add(ASMUtil.createALOAD(1));
        list.add(ASMUtil.createINVOKESTATIC(builder.bciType.getClassName(),
            builder.bciType.start(),
            builder.bciType.startSignature()));
        // Saving the start hook's result lets each end-hook call, on return or on throw, get the
        // same value.
        list.add(ASMUtil.createASTORE(_stateVar_));

        return list;
    }
}
