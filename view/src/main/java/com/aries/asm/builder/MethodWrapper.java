/*
 * CodeSizeEvaluator that passes a method's events on to the given visitor while tracking code
 * size, and exposes that visitor both as is and as a MethodNode. The cast needs a MethodNode,
 * which ClassWrapper.visitMethod supplies from ClassNode.
 */
package com.aries.asm.builder;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.commons.CodeSizeEvaluator;
import aries.org.objectweb.asm.tree.MethodNode;

public class MethodWrapper extends CodeSizeEvaluator {

    public MethodNode method;
    public MethodVisitor mvWrapper;

    public MethodWrapper(MethodVisitor methodVisitor) {
        this(Opcodes.ASM7, methodVisitor);
    }

    protected MethodWrapper(int api, MethodVisitor methodVisitor) {
        super(api, methodVisitor);
        this.mvWrapper = methodVisitor;
        this.method = (MethodNode) methodVisitor;
    }
}
