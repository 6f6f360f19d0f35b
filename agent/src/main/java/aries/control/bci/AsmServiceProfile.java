/*
 * Instruments a service entry method with start and end calls on the builder's type, optionally
 * letting a reject check end the method right after the start call. Entry pushes the hash and text
 * of the class.method+descriptor key. Unless the type is ProfileMethod, it also pushes an ntype
 * hash and text. It then fills a Parameter local and stores the start result as a token. Every
 * normal return and any Throwable leaving the method call the end method with three references.
 * Both new locals share the beginLabel to tailLabel scope.
 */
package aries.control.bci;

import aries.base.config.ConfigCache;
import aries.base.profile.ProfileMethod;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.HookingUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.JumpInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.VarInsnNode;
import aries.util.HashUtil;

public class AsmServiceProfile extends ASMAbstractServiceProfile {
    private static final Type parameterType = Type.getType(ASMUtil.toClassDesc("aries.base.Parameter"));
    private final Builder builder;

    private AsmServiceProfile(Builder builder) {
        this.builder = builder;
    }

    public static class Builder implements IBuilder {
        /**
         * className only seeds the names of the added locals; the profiled key uses the name of
         * the class being patched.
         */
        private final String className;
        private final BCI_TYPE.IType type;
        /**
         * Stays null unless rejectMethod is called, and while it is null no reject check is
         * emitted.
         */
        private String rejectMethodName;
        private final boolean isProfileMethod;

        public Builder(String className, BCI_TYPE.IType type) {
            this.className = className;
            this.type = type;
            // Decided once from the type's class name; a true value picks the shorter start
            // descriptor and drops the ntype pair.
            this.isProfileMethod = isProfileMethodType(type.getClassName());
        }

        /**
         * Chainable setter; the named method is invoked statically on the type's class with the
         * start token and must return boolean.
         */
        public Builder rejectMethod(String methodName) {
            this.rejectMethodName = methodName;
            return this;
        }

        @Override
        public AsmServiceProfile build() {
            return new AsmServiceProfile(this);
        }

        private boolean isProfileMethodType(String profileTypeClassName) {
            String className = ProfileMethod.class.getName();
            return className.equals(profileTypeClassName);
        }
    }

    @Override
    public boolean patch(ClassWrapper classWrapper, MethodWrapper methodWrapper) {
        return instrumentMethod(classWrapper.getClassName(), methodWrapper.method);
    }

    private boolean instrumentMethod(String className, MethodNode methodNode) {

        // Rejected targets are left unchanged and reported with false.
        if (!ASMUtil.checkTargetWithInner(methodNode)) return false;

        LabelNode beginLabel = new LabelNode();
        LabelNode tailLabel = new LabelNode();
        LocalVariableNode parameter = ASMUtil.addNewLocalVariable(methodNode, nameWithPrefixB(builder.className), parameterType, beginLabel, tailLabel);
        LocalVariableNode result = ASMUtil.addNewLocalVariable(methodNode, nameWithPrefixC(builder.className), Type.getType(Object.class), beginLabel, tailLabel);

        ASMUtil.insertBeforeAllReturnInstrument(methodNode.instructions, new InstructionFactory() {
            @Override
            public InsnList create() {
                return createEndCall(methodNode, result.index, beginLabel, tailLabel);
            }
        });

        ASMUtil.wrapTryCatchThrowableAndPropagate(methodNode, nameWithPrefixD(builder.className), nameWithPrefixF(builder.className), new CatchBlockInstructionFactory() {
            @Override
            public InsnList create(LocalVariableNode e) {

                InsnList il = new InsnList();

                // In the handler the first slot is null, the second is the token and the third is
                // the caught Throwable, matching the three-reference descriptor that createEndCall
                // also uses.
                il.add(ASMUtil.createACONST_NULL());
                il.add(ASMUtil.createALOAD(result.index));
                il.add(ASMUtil.createALOAD(e.index));
                il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.end(), "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V"));
                return il;
            }
        });

        // The reject branch jumps here when the check is false, so this label has to sit after the
        // start call and before the original body.
        LabelNode catchTail = new LabelNode();
        ASMUtil.insertBefore(methodNode.instructions, catchTail);

        // Front insertions stack in reverse, giving beginLabel, the start call with its reject
        // branch, catchTail, then the original code.
        ASMUtil.insertBefore(methodNode.instructions, createStartCall(className, methodNode, result, catchTail, parameter));

        ASMUtil.insertBefore(methodNode.instructions, beginLabel);
        methodNode.instructions.add(tailLabel);
        return true;
    }

    private InsnList createStartCall(String className, MethodNode methodNode, LocalVariableNode result, LabelNode catchTail, LocalVariableNode parameter) {

        StringBuilder buffer = new StringBuilder();
        buffer.append(className);
        buffer.append(".");
        buffer.append(methodNode.name);
        buffer.append(methodNode.desc);

        InsnList il = new InsnList();

        il.add(ASMUtil.createPushNode(HashUtil.hash(buffer.toString())));
        il.add(ASMUtil.createPushNode(buffer.toString()));

        // ProfileMethod's start takes only the key hash, key text and Parameter, so the ntype pair
        // is pushed only for other types, and the descriptor chosen below must agree.
        if (!builder.isProfileMethod) {
            String ntype = HookingUtil.makeNTypeStr(ConfigCache.getValue("profile_service_ntype"), className, methodNode);
            il.add(ASMUtil.createPushNode(HashUtil.hash(ntype)));
            il.add(ASMUtil.createPushNode(ntype));
        }

        ASMCommon.emitParameterSetup(il, methodNode, parameter, null);

        // The descriptor follows isProfileMethod: either (int, String, Parameter) or (int, String,
        // int, String, Parameter), each returning the token.
        il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.start(), builder.isProfileMethod ?
                "(ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;" : "(ILjava/lang/String;ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;"));
        il.add(new VarInsnNode(Opcodes.ASTORE, result.index));

        // Reject check: the method receives the token. A false result (0) equals ICONST_0 and
        // jumps to catchTail, so the original body runs. A true result falls through to the early
        // return that addReturn emits for the method's own return type.
        if (builder.rejectMethodName != null) {
            il.add(ASMUtil.createALOAD(result.index));
            il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.rejectMethodName, "(Ljava/lang/Object;)Z"));
            il.add(new InsnNode(Opcodes.ICONST_0));
            il.add(new JumpInsnNode(Opcodes.IF_ICMPEQ, catchTail));
            super.addReturn(il, Type.getReturnType(methodNode.desc), result.index, builder.type.getClassName());
        }
        return il;
    }

    /**
     * A fresh list is built for each return site, because the factory is called once per return.
     */
    private InsnList createEndCall(MethodNode methodNode, int resultVar, LabelNode beginLabel, LabelNode tailLabel) {

        InsnList il = new InsnList();
        // emitResultStore runs first, then the token and a null throwable fill the last two of the
        // three end arguments.
        ASMCommon.emitResultStore(il, methodNode, nameWithPrefixE(builder.className), beginLabel, tailLabel);

        il.add(ASMUtil.createALOAD(resultVar));
        il.add(ASMUtil.createACONST_NULL());
        il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.end(), "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V"));
        return il;
    }

}
