/*
 * Turns a class file's bytes into Java-like source text for inspection. The constructor parses the
 * bytes once, through a visitor chain that inlines subroutines, into a ClassWrapper. build then
 * renders the package, class header, fields and methods from that node, and can list each method's
 * bytecode as Textifier text. descClass, descField and descMethod map access flags and descriptors
 * to declaration text. insnToString turns one instruction into text through a printer that all
 * instances share.
 */
package com.aries.asm.builder;

import aries.org.objectweb.asm.Attribute;
import aries.org.objectweb.asm.ClassReader;
import aries.org.objectweb.asm.ClassVisitor;
import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.bootstrap.extend.ClassReaderWrapper;
import aries.org.objectweb.asm.commons.JSRInlinerAdapter;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.util.Printer;
import aries.org.objectweb.asm.util.Textifier;
import aries.org.objectweb.asm.util.TraceMethodVisitor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 针对Java类转换ASM代码
 */
public class CodeBuilder {

    /**
     * Shared by every instance: insnToString feeds one instruction to the trace visitor, which
     * writes its lines into this printer's text list; the lines are then printed and cleared.
     */
    private static Printer printer = new Textifier();
    private static TraceMethodVisitor traceMethodVisitor = new TraceMethodVisitor(printer);

    //用于保存分析的类节点
    private ClassWrapper clazz = null;

    /**
     * A null array leaves clazz null, and build then returns null instead of text.
     */
    public CodeBuilder(byte[] data) {
        if (data != null) {
            clazz = parse(data);
        }
    }

    /**
     * 解析字节码并且返回分析后的类节点ClassNode
     */
    private ClassWrapper parse(byte[] data) {
        if (data == null) {
            return null;
        }
        return parse(data, 0);
    }

    /**
     * 解析字节码并且返回分析后的类节点ClassNode
     */
    private ClassWrapper parse(byte[] data, int parsingOptions) {
        ClassWrapper classWrapper = new ClassWrapper();
        ClassReader classReader = new ClassReaderWrapper(data);
        // Option 0 reads code, debug info and frames. The empty attribute array gives no custom
        // attribute prototypes, so any unknown attribute is read as a generic one. The inlining
        // visitor sits between the reader and classWrapper.
        classReader.accept(useJSRInlinerAdapter(classWrapper), new Attribute[0], parsingOptions);
        return classWrapper;
    }

    /**
     * Wraps each method visitor in a JSRInlinerAdapter, which buffers the whole method and at its
     * end replays it with JSR/RET subroutines expanded inline. super.visitMethod reaches
     * ClassWrapper, so the MethodNode later read by build holds the inlined code.
     */
    private ClassVisitor useJSRInlinerAdapter(ClassVisitor classVisitor) {
        return new ClassVisitor(Opcodes.ASM7, classVisitor) {
            @Override
            public MethodVisitor visitMethod(final int access,
                                             final String name,
                                             final String descriptor,
                                             final String signature,
                                             final String[] exceptions) {
                return
                        new JSRInlinerAdapter(super.visitMethod(access, name, descriptor, signature, exceptions),
                                                                access, name, descriptor, signature, exceptions);
            }
        };
    }

    /**
     * 将Instruction转换成字符串
     */
    private String insnToString(AbstractInsnNode insn) {
        insn.accept(traceMethodVisitor);
        StringWriter sw = new StringWriter();
        printer.print(new PrintWriter(sw));
        // The printer keeps every line it has received, so without this clear each result would
        // repeat all instructions printed before it.
        printer.getText().clear();
        return sw.toString();
    }

    /**
     * 根据参数body来决定Method是否转换，body为false时method的代码为空，body为true时不为空
     */
    public String build(boolean body) {
        if (clazz == null) {
            return null;
        }
        StringBuilder codeText = new StringBuilder();
        // A class in the default package has a null package name and gets no package line.
        if (clazz.getPackageName() != null && clazz.getPackageName().length() > 0) {
            codeText.append("package ").append(clazz.getPackageName()).append(";\n\n");
        }
        codeText.append(descClass()).append("\n{");
        List<FieldNode> fields = clazz.fields;
        if (fields != null && fields.size() > 0) {
            codeText.append("\n");
            // Fields are emitted from last to first, the reverse of their order in the class file.
            for (int i = fields.size() - 1; i >= 0; i--) {
                codeText.append("    ").append(descField(fields.get(i))).append(";\n");
            }
        }
        List<MethodWrapper> methods = clazz.methodWrappers;
        if (methods != null && methods.size() > 0) {
            codeText.append("\n");
        }
        // Methods follow the order the reader visited them, with a blank line between neighbours
        // and none after the last. For a static initializer descMethod returns null when body is
        // false, so it is left out while its separating newline is still written.
        for (int i = 0, max = clazz.methodWrappers.size(); i < max; i++) {
            // mvWrapper is the MethodNode that ClassNode created for this method, so it holds the
            // inlined instructions.
            MethodNode method = (MethodNode) clazz.methodWrappers.get(i).mvWrapper;
            String mStr = descMethod(method, body);
            if (mStr != null) {
                codeText.append("    ").append(mStr).append(";\n");
            }
            if (i < max - 1) {
                codeText.append("\n");
            }
        }
        codeText.append("}");
        return codeText.toString();
    }

    /**
     * True when any bit of the given mask is set in the access flags.
     */
    private boolean containsAccess(ClassWrapper classNode, int access) {
        return (classNode.access & access) != 0;
    }

    private static boolean containsAccess(MethodNode method, int access) {
        return (method.access & access) != 0;
    }

    private static boolean containsAccess(FieldNode field, int access) {
        return (field.access & access) != 0;
    }

    /**
     * Builds the header with modifiers before visibility, in the order final, static, abstract.
     * Example: ACC_PUBLIC for com/a/Foo with superclass java/lang/Object and interface
     * java/lang/Runnable gives "public class com.a.Foo implements java.lang.Runnable".
     */
    private String descClass() {
        StringBuilder sb = new StringBuilder();
        if (containsAccess(clazz, Opcodes.ACC_FINAL)) {
            sb.append("final ");
        }
        if (containsAccess(clazz, Opcodes.ACC_STATIC)) {
            sb.append("static ");
        }
        if (containsAccess(clazz, Opcodes.ACC_ABSTRACT)) {
            // Interfaces carry ACC_ABSTRACT in class files, so the keyword is printed only for
            // classes.
            if (!clazz.isInterface()) {
                sb.append("abstract ");
            }
        }
        if (containsAccess(clazz, Opcodes.ACC_PUBLIC)) {
            sb.append("public ");
        }else if (containsAccess(clazz, Opcodes.ACC_PROTECTED)) {
            sb.append("protected ");
        }else if (containsAccess(clazz, Opcodes.ACC_PRIVATE)) {
            sb.append("private ");
        }
        if (!clazz.isInterface()) {
            sb.append("class ");
            sb.append(clazz.getClassName());
            // A missing, empty or java.lang.Object superclass gets no extends clause.
            if (clazz.getSuperClassName() != null && clazz.getSuperClassName().length() > 0 && !"java.lang.Object".equals(clazz.getSuperClassName())) {
                sb.append(" extends ").append(clazz.getSuperClassName());
            }
            String[] interfaceNames = clazz.getInterfaceNames();
            if (interfaceNames != null && interfaceNames.length > 0) {
                sb.append(" implements ");
                sb.append(interfaceNames[0]);
                for (int i = 1; i < interfaceNames.length; i++) {
                    sb.append(",").append(interfaceNames[i]);
                }
            }
        }else {
            // For an interface, its superinterfaces are listed after extends instead of
            // implements.
            sb.append("interface ");
            sb.append(clazz.getClassName());
            String[] interfaceNames = clazz.getInterfaceNames();
            if (interfaceNames != null && interfaceNames.length > 0) {
                sb.append(" extends ");
                sb.append(interfaceNames[0]);
                for (int i = 1; i < interfaceNames.length; i++) {
                    sb.append(",").append(interfaceNames[i]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Renders one field as visibility, then modifiers, then type and name. Example: a private
     * static final int named MAX gives "private final static int  MAX", because final is tested
     * before static.
     */
    private String descField(FieldNode field) {
        StringBuilder sb = new StringBuilder();
        if (containsAccess(field, Opcodes.ACC_PUBLIC)) {
            sb.append("public ");
        }else if (containsAccess(field, Opcodes.ACC_PROTECTED)) {
            sb.append("protected ");
        }else if (containsAccess(field, Opcodes.ACC_PRIVATE)) {
            sb.append("private ");
        }
        if (containsAccess(field, Opcodes.ACC_FINAL)) {
            sb.append("final ");
        }
        if (containsAccess(field, Opcodes.ACC_STATIC)) {
            sb.append("static ");
        }
        if (containsAccess(field, Opcodes.ACC_SYNCHRONIZED)) {
            sb.append("synchronized ");
        }
        sb.append(Type.getType(field.desc).getClassName()).append(' ').append(' ').append(field.name);
        return sb.toString();
    }

    /**
     * Renders one method header and, when body is true, its instructions in a braced block.
     * Example: ACC_PUBLIC|ACC_STATIC, name run and descriptor (ILjava/lang/String;)V give "public
     * static void run(int, java.lang.String)".
     */
    private String descMethod(MethodNode method, boolean body) {
        StringBuilder sb = new StringBuilder();
        // The static initializer gets no header of its own: with body it is shown as a static
        // block, and without body it is dropped by returning null.
        if (method.name.equals("<clinit>")) {
            if (body) {
                sb.append("static ").append(method.name);
                sb.append("\n    {\n");
                InsnList inList = method.instructions;
                // Each Textifier line already ends with a newline, so only extra indentation is
                // added in front.
                for (int i = 0; i < inList.size(); i++) {
                    sb.append("    ").append(insnToString(inList.get(i)));
                }
                sb.append("    }");
                return sb.toString();
            }
            return null;
        }
        if (containsAccess(method, Opcodes.ACC_PUBLIC)) {
            sb.append("public ");
        }else if (containsAccess(method, Opcodes.ACC_PROTECTED)) {
            sb.append("protected ");
        }else if (containsAccess(method, Opcodes.ACC_PRIVATE)) {
            sb.append("private ");
        }
        if (containsAccess(method, Opcodes.ACC_FINAL)) {
            sb.append("final ");
        }
        if (containsAccess(method, Opcodes.ACC_STATIC)) {
            sb.append("static ");
        }
        if (containsAccess(method, Opcodes.ACC_ABSTRACT)) {
            // Interface methods without code also carry ACC_ABSTRACT, so only methods of classes
            // get the keyword.
            if (!clazz.isInterface()) {
                sb.append("abstract ");
            }
        }
        if (containsAccess(method, Opcodes.ACC_SYNCHRONIZED)) {
            sb.append("synchronized ");
        }
        if (containsAccess(method, Opcodes.ACC_NATIVE)) {
            sb.append("native ");
        }
        // Constructors print the class's dotted full name in place of a return type and method
        // name.
        if (method.name.equals("<init>")) {
            sb.append(clazz.getClassName());
        }else {
            sb.append(Type.getReturnType(method.desc).getClassName()).append(' ');
            sb.append(method.name);
        }
        sb.append("(");
        Type[] argumentTypes = Type.getArgumentTypes(method.desc);
        if (argumentTypes != null) {
            for (int i = 0, max = argumentTypes.length; i < max; i++) {
                sb.append(argumentTypes[i].getClassName());
                if (i < max - 1) {
                    sb.append(", ");
                }
            }
        }
        sb.append(")");
        // Exception names are appended as the node stores them, in internal slash form; a null or
        // empty list adds no throws clause.
        List<String> exceptions = method.exceptions;
        if (exceptions != null) {
            boolean isFirst = true;
            for (String exception : exceptions) {
                if (isFirst) {
                    sb.append(" throws ").append(exception);
                    isFirst = false;
                } else {
                    sb.append(", ").append(exception);
                }
            }
        }
        // Abstract and native methods have an empty instruction list, so their block is printed
        // empty.
        if (body) {
            sb.append("\n    {\n");
            InsnList inList = method.instructions;
            for (int i = 0; i < inList.size(); i++) {
                sb.append("    ").append(insnToString(inList.get(i)));
            }
            sb.append("    }");
        }
        return sb.toString();
    }
}
