/*
 * Instruments methods named "parse" so that each call runs a static start hook before the original
 * body, and a static end hook on every normal return and on any caught Throwable. patch(byte[])
 * parses the class, selects the matching methods and hands each one to patch(ClassWrapper,
 * MethodWrapper), which builds its instruction lists through createStartCall and createEndCall.
 * The start hook's result is kept in an added Object local that every end call loads back, so the
 * end hook receives whatever the start hook returned. The hook class, the method names and the
 * signatures all come from the Builder's type.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.control.pointcut.MethodFilter;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

import java.util.List;

// parse 메서드의 시작과 끝(정상 반환 및 예외)에 훅 호출을 삽입
public class AsmXmlParser extends AbstractPatch {

    // ------------------------------------------------------------------------
    // Builder
    // ------------------------------------------------------------------------
    private final Builder builder;

    private AsmXmlParser(Builder builder) {
        this.builder = builder;
    }

    /**
     * Holds the two settings a patch needs: methodName, which is the base for the generated local
     * and catch names, and type, which supplies the hook class together with the start and end
     * method names and signatures.
     */
    public static class Builder implements IBuilder {
        private final String methodName;
        private final BCI_TYPE.IType type;

        public Builder(String methodName, BCI_TYPE.IType type) {
            this.methodName = methodName;
            this.type = type;
        }

        @Override
        public AsmXmlParser build() {
            return new AsmXmlParser(this);
        }
    }
    // ------------------------------------------------------------------------
    // Override from AbstractPatch
    // ------------------------------------------------------------------------
    @Override
    public boolean patch(final ClassWrapper cwrapper, final MethodWrapper mwrapper) {

        // Reports no change and leaves the method untouched when
        // ASMUtil.checkTargetAndStaticWithInner rejects it.
        if (!ASMUtil.checkTargetAndStaticWithInner(mwrapper.method)) {
            return false;
        }

        final LabelNode startLabel = new LabelNode();
        final LabelNode endLabel = new LabelNode();
        // The added local is scoped from startLabel to endLabel; it holds the start hook's return
        // value for the end calls.
        final LocalVariableNode resultVar = ASMUtil.addNewLocalVariable(
                mwrapper.method, nameWithPrefixC(builder.methodName),
                Type.getType(Object.class), startLabel, endLabel);

        // The factory is asked for a new InsnList at each return, because an ASM instruction node
        // can sit in only one list; passing -1 makes the end hook receive null as its throwable
        // argument.
        ASMUtil.insertBeforeAllReturnInstrument(mwrapper.method.instructions,
                new InstructionFactory() {
                    @Override
                    public InsnList create() {
                        return createEndCall(-1, resultVar);
                    }
                });

        // The catch handler gets the local that holds the caught Throwable and passes its index,
        // so on the exception path the end hook receives that Throwable instead of null.
        ASMUtil.wrapTryCatchThrowableAndPropagate(mwrapper.method, nameWithPrefixD(builder.methodName), nameWithPrefixF(builder.methodName), new CatchBlockInstructionFactory() {
            @Override
            public InsnList create(LocalVariableNode thVar) {
                return createEndCall(thVar.index, resultVar);
            }
        });

        // Both kinds of end call load resultVar, so the start call must store into it before any
        // original instruction can return or throw.
        LabelNode iniLabel = new LabelNode();
        ASMUtil.insertBefore(mwrapper.method.instructions, iniLabel);
        ASMUtil.insertBefore(mwrapper.method.instructions, createStartCall(resultVar));
        ASMUtil.insertBefore(mwrapper.method.instructions, startLabel);

        // Appending endLabel after the last instruction lets resultVar's scope cover the whole
        // instrumented body.
        mwrapper.method.instructions.add(endLabel);
        return true;
    }

    @Override
    public byte[] patch(byte[] source) {
        // Null input returns null, the same result as a class with no "parse" method.
        if (source == null) {
            return null;
        }

        ClassWrapper cwrapper = ASMUtil.parse(source);
        boolean patched = false;
        // The raw cast relies on methodWrappers holding only MethodWrapper elements.
        for (MethodWrapper mwrapper : (List<MethodWrapper>) cwrapper.methodWrappers) {
            if (MethodFilter.matchesMethodNames(cwrapper, mwrapper, new String[]{ "parse" })) {
                mwrapper = new MethodWrapper(mwrapper.mvWrapper);
                patch(cwrapper, mwrapper);
                patched = true;
            }
        }
        // The flag is set for every name match, even when patch(cwrapper, mwrapper) returned
        // false, so any class with a "parse" method is re-serialized; otherwise null means "no
        // change".
        if (patched) {
            return ASMUtil.toBytes(cwrapper);
        }
        return null;
    }
    // ------------------------------------------------------------------------
    // Internal Business
    // ------------------------------------------------------------------------
    private InsnList createStartCall(LocalVariableNode resultVar) {
        // Pushes locals 0 and 1 and stores the hook's reference result; in an instance method
        // these are this and the first argument, so the start signature must take two references
        // and return a reference.
        InsnList il = new InsnList();
        // IN 객체
        il.add(ASMUtil.createALOAD(0)); // args0
        il.add(ASMUtil.createALOAD(1)); // args1
        il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.start(), builder.type.startSignature()));
        il.add(new VarInsnNode(Opcodes.ASTORE, resultVar.index)); // result to local variable
        return il;
    }

    /**
     * Pushes local 0, the saved start result and then either null or the throwable; for example, a
     * normal return calls end(local0, result, null).
     */
    private InsnList createEndCall(int index, LocalVariableNode resultVar) {
        InsnList il = new InsnList();
        // OUT 객체
        il.add(ASMUtil.createALOAD(0));
        il.add(ASMUtil.createALOAD(resultVar.index));
        il.add(index == -1 ? ASMUtil.createACONST_NULL() : ASMUtil.createALOAD(index));
        il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.end(), builder.type.endSignature()));
        return il;
    }
}
