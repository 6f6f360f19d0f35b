/*
 * Instruments one method as an external call. A start call on the builder's type is placed at
 * entry, and the object it returns is kept in a new local. Every normal return hands that object
 * to the type's end method, and so does every Throwable that leaves the method. Two new locals,
 * the Parameter holder and the start result, are scoped from beginLabel to tailLabel, so those
 * labels must frame the whole body. The start call carries the call-type code from ASMCommon, plus
 * the hash and text of the method key and of an ntype string built from configuration.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.HookingUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.util.HashUtil;

public class AsmExternalCall extends AbstractPatch implements Patch {
    /**
     * Descriptor type of aries.base.Parameter, used for the local that emitParameterSetup fills
     * before the start call.
     */
    private static final Type parameterType = Type.getType(ASMUtil.toClassDesc("aries.base.Parameter"));
    private final Builder builder;

    private AsmExternalCall(Builder builder) {
        this.builder = builder;
    }

    /**
     * Holds the label name, which seeds the names of the added locals through the nameWithPrefix
     * helpers, and the type whose start and end methods and signatures are invoked.
     */
    public static class Builder implements IBuilder {
        private final BCI_TYPE.IType type;
        private final String name;

        public Builder(String name, BCI_TYPE.IType type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public AsmExternalCall build() {
            return new AsmExternalCall(this);
        }
    }

    @Override
    public boolean patch(ClassWrapper classWrapper, MethodWrapper methodWrapper) {
        MethodNode methodNode = methodWrapper.method;

        // Methods rejected by checkTargetWithInner are left untouched, and the method reports this
        // by returning false.
        if (!ASMUtil.checkTargetWithInner(methodNode)) return false;

        LabelNode beginLabel = new LabelNode();
        LabelNode tailLabel = new LabelNode();
        LocalVariableNode parameter = ASMUtil.addNewLocalVariable(methodNode, nameWithPrefixB(builder.name), parameterType, beginLabel, tailLabel);
        LocalVariableNode result = ASMUtil.addNewLocalVariable(methodNode, nameWithPrefixC(builder.name), Type.getType(Object.class), beginLabel, tailLabel);

        ASMUtil.insertBeforeAllReturnInstrument(methodNode.instructions, new InstructionFactory() {
            @Override
            public InsnList create() {

                InsnList il = new InsnList();

                // On each normal return the end call gets the start result and then a null in the
                // throwable position; in the catch path below, the null moves to the first slot
                // and the caught Throwable fills the last.
                ASMCommon.emitResultStore(il, methodNode, nameWithPrefixE(builder.name), beginLabel, tailLabel);

                il.add(ASMUtil.createALOAD(result.index));
                il.add(ASMUtil.createACONST_NULL());
                il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.end(), builder.type.endSignature()));
                return il;
            }
        });

        // The handler calls the same end method and endSignature as the return path, so that
        // signature must accept the three references pushed here.
        ASMUtil.wrapTryCatchThrowableAndPropagate(methodNode, nameWithPrefixD(builder.name), nameWithPrefixF(builder.name), new CatchBlockInstructionFactory() {
            @Override
            public InsnList create(LocalVariableNode e) {

                InsnList il = new InsnList();

                il.add(ASMUtil.createACONST_NULL());
                il.add(ASMUtil.createALOAD(result.index));
                il.add(ASMUtil.createALOAD(e.index));
                il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.end(), builder.type.endSignature()));
                return il;
            }
        });

        LabelNode catchTail = new LabelNode();
        ASMUtil.insertBefore(methodNode.instructions, catchTail);

        // Each insertion goes ahead of the current front, so the final order is beginLabel, the
        // start call, catchTail, then the original code.
        ASMUtil.insertBefore(methodNode.instructions, createStartCall(classWrapper, methodNode, result, parameter));

        ASMUtil.insertBefore(methodNode.instructions, beginLabel);
        // tailLabel at the very end closes the scope of both new locals.
        methodNode.instructions.add(tailLabel);
        return true;
    }

    private InsnList createStartCall(ClassWrapper classWrapper, MethodNode methodNode, LocalVariableNode result, LocalVariableNode parameter) {

        // The key is the class name, a dot, the method name and the descriptor, e.g. Foo.bar(I)V;
        // its hash is pushed first and its text second.
        StringBuilder buffer = new StringBuilder();
        buffer.append(classWrapper.getClassName());
        buffer.append(".");
        buffer.append(methodNode.name);
        buffer.append(methodNode.desc);

        InsnList il = new InsnList();

        il.add(ASMUtil.createPushNode(ASMCommon.getExternalCallType(classWrapper.getClassName())));
        il.add(ASMUtil.createPushNode(HashUtil.hash(buffer.toString())));
        il.add(ASMUtil.createPushNode(buffer.toString()));

        // ntype comes from the profile_externalcall_ntype setting, shaped by HookingUtil for this
        // class and method, and is pushed as hash then text, the same order as the key.
        String ntype = HookingUtil.makeNTypeStr(ConfigCache.getValue("profile_externalcall_ntype"), classWrapper.getClassName(), methodNode);

        il.add(ASMUtil.createPushNode(HashUtil.hash(ntype)));
        il.add(ASMUtil.createPushNode(ntype));

        ASMCommon.emitParameterSetup(il, methodNode, parameter, null);

        il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.start(), builder.type.startSignature()));
        // The start method's return value goes into the result local, which both end calls later
        // load.
        il.add(ASMUtil.createASTORE(result));

        return il;
    }
}
