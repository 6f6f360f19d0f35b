/*
 * Wraps a target method with enter and exit calls on the builder's type. Entry passes the hash and
 * text of a class.method+descriptor key and stores the returned token in a new local. Each normal
 * return passes that token to the end method. A Throwable leaving the method passes the token plus
 * the Throwable to the same end method name under a two-argument descriptor. The token local is
 * scoped from beginLabel at the front to tailLabel at the end.
 */
package aries.control.bci;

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
import aries.util.HashUtil;

public class AsmMethodProfile extends AbstractPatch {
    /**
     * Fixed descriptors: the start method takes the key hash and key text and returns the token,
     * and the end method is overloaded by descriptor for normal and error exits.
     */
    private static final String ENTER_DESC = "(ILjava/lang/String;)Ljava/lang/Object;";
    private static final String EXIT_ERROR_DESC = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";
    private static final String EXIT_DESC = "(Ljava/lang/Object;)V";

    private final Builder builder;

    private AsmMethodProfile(Builder builder) {
        this.builder = builder;
    }

    public static class Builder implements IBuilder {
        private final String name;
        private final BCI_TYPE.IType type;

        public Builder(String name, BCI_TYPE.IType type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public AsmMethodProfile build() {
            return new AsmMethodProfile(this);
        }
    }

    @Override
    public boolean patch(ClassWrapper classWrapper, MethodWrapper methodWrapper) {
        String className = classWrapper.getClassName();
        return instrumentMethod(className, methodWrapper.method);
    }

    /**
     * Returns false without changes when checkTargetWithInner rejects the method; otherwise it
     * reports true.
     */
    private boolean instrumentMethod(String className, MethodNode methodNode) {

        if (!ASMUtil.checkTargetWithInner(methodNode)) return false;

        LabelNode beginLabel = new LabelNode();
        LabelNode tailLabel = new LabelNode();
        LocalVariableNode result = ASMUtil.addNewLocalVariable(methodNode, nameWithPrefixC(builder.name), Type.getType(Object.class), beginLabel, tailLabel);

        ASMUtil.insertBeforeAllReturnInstrument(methodNode.instructions, new InstructionFactory() {
            @Override
            public InsnList create() {
                InsnList il = new InsnList();

                // On a normal exit the only argument is the token kept by the start call, matching
                // EXIT_DESC.
                il.add(ASMUtil.createALOAD(result.index));
                il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.end(), EXIT_DESC));
                return il;
            }
        });

        // The handler uses EXIT_ERROR_DESC, so the type must offer the end method name in both
        // overloads.
        ASMUtil.wrapTryCatchThrowableAndPropagate(methodNode, nameWithPrefixD(builder.name), nameWithPrefixF(builder.name), new CatchBlockInstructionFactory() {
            @Override
            public InsnList create(LocalVariableNode e) {
                InsnList il = new InsnList();
                il.add(ASMUtil.createALOAD(result.index));
                il.add(ASMUtil.createALOAD(e.index));
                il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.end(), EXIT_ERROR_DESC));
                return il;
            }
        });

        LabelNode catchTail = new LabelNode();
        // Front insertions stack up in reverse, giving beginLabel, the start call, catchTail, then
        // the original instructions.
        ASMUtil.insertBefore(methodNode.instructions, catchTail);

        ASMUtil.insertBefore(methodNode.instructions, createStartCall(className, methodNode, result));

        ASMUtil.insertBefore(methodNode.instructions, beginLabel);
        methodNode.instructions.add(tailLabel);
        return true;
    }

    private InsnList createStartCall(String className, MethodNode methodNode, LocalVariableNode result) {

        StringBuilder buffer = new StringBuilder();
        // The key omits $ByteBuddy from the class name, so a generated Foo$ByteBuddy and Foo share
        // one key and one hash.
        buffer.append(stripByteBuddySuffix(className));
        buffer.append(".");
        buffer.append(methodNode.name);
        buffer.append(methodNode.desc);

        InsnList il = new InsnList();
        il.add(ASMUtil.createPushNode(HashUtil.hash(buffer.toString())));
        il.add(ASMUtil.createPushNode(buffer.toString()));
        il.add(ASMUtil.createINVOKESTATIC(builder.type.getClassName(), builder.type.start(), ENTER_DESC));
        il.add(ASMUtil.createASTORE(result));
        return il;
    }

    /**
     * String.replace removes every occurrence, e.g. a$ByteBuddy$1 becomes a$1; a name without it
     * comes back unchanged.
     */
    private String stripByteBuddySuffix(String className) {
        return className.replace("$ByteBuddy", "");
    }

}
