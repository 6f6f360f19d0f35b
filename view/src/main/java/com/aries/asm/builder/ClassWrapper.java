/*
 * ClassNode that also wraps each visited method in a MethodWrapper, kept in methodWrappers in
 * visiting order, and derives dotted names from the node's internal names. The class name and
 * package name are computed on first request and then cached, so they need the class header to
 * have been visited first, which sets name.
 */
package com.aries.asm.builder;

import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.tree.ClassNode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClassWrapper extends ClassNode {
    private String  className;
    private String  packageName;
    private String  superClassName;
    public List<MethodWrapper> methodWrappers = new CopyOnWriteArrayList<>();

    public ClassWrapper() {
        this(Opcodes.ASM7);
    }

    public ClassWrapper(int api) {
        super(api);
    }

    public boolean isInterface() {
        return (access & Opcodes.ACC_INTERFACE) != 0;
    }

    public String getClassName() {
        if (className == null) {
            className = ASMUtil.convertForAgent(name);
        }
        return className;
    }

    public String getSuperClassName() {
        if (superName != null) {
            superClassName = ASMUtil.convertForAgent(superName);
        }
        return superClassName;
    }

    public String[] getInterfaceNames() {
        return ASMUtil.getInterfaceNames(this);
    }

    /**
     * Stays null for a class in the default package: com.a.Foo gives com.a, and Foo has no dot and
     * gives null.
     */
    public String getPackageName() {
        if (packageName == null) {
            final int index = getClassName().lastIndexOf('.');
            if (index > -1) {
                packageName = getClassName().substring(0, index);
            }
        }
        return packageName;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // super.visitMethod creates the MethodNode and adds it to the inherited methods list;
        // returning the wrapper routes the reader's events through it into that node.
        MethodWrapper methodWrapper = new MethodWrapper(super.visitMethod(access, name, desc, signature, exceptions));
        methodWrappers.add(methodWrapper);
        return methodWrapper;
    }
}
