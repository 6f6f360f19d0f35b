package aries.control.bci.asm.util;

import aries.org.objectweb.asm.ClassReader;
import aries.org.objectweb.asm.ClassVisitor;
import aries.org.objectweb.asm.ClassWriter;
import aries.org.objectweb.asm.MethodVisitor;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.bootstrap.extend.ASMUtility;
import aries.org.objectweb.asm.bootstrap.extend.ClassReaderWrapper;
import aries.org.objectweb.asm.commons.JSRInlinerAdapter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.ClassWriterWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.AbstractInsnNode;
import aries.org.objectweb.asm.tree.AnnotationNode;
import aries.org.objectweb.asm.tree.FieldInsnNode;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InnerClassNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.InsnNode;
import aries.org.objectweb.asm.tree.IntInsnNode;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LdcInsnNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodInsnNode;
import aries.org.objectweb.asm.tree.MethodNode;
import aries.org.objectweb.asm.tree.TypeInsnNode;
import aries.org.objectweb.asm.tree.VarInsnNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading, writing and instruction building for the byte code patches. Class names given as
 * arguments may be dotted or internal (slashed).
 */
public class ASMUtil {
	private static final TryCatchWrapper TRY_CATCH = new InliningTryCatchWrapper();

	private ASMUtil() {
	}

	/** Reads the class with its frames expanded; JSR/RET subroutines of old class files are inlined. */
	public static ClassWrapper parse(byte[] classBytes) {
		ClassReader reader = new ClassReaderWrapper(classBytes);
		final ClassWrapper wrapper = new ClassWrapper();
		ClassVisitor visitor = wrapper;
		if (reader.readUnsignedShort(6) < Opcodes.V1_7) {
			visitor = new ClassVisitor(Opcodes.ASM9, wrapper) {
				@Override
				public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
					return new JSRInlinerAdapter(super.visitMethod(access, name, desc, signature, exceptions), access, name,
							desc, signature, exceptions);
				}
			};
		}
		reader.accept(visitor, ClassReader.EXPAND_FRAMES);
		return wrapper;
	}

	public static byte[] toBytes(ClassWrapper wrapper) {
		return toBytes(wrapper, true, true);
	}

	/** Writes the class, recomputing its frames (and with them max stack/locals) or only max stack/locals. */
	public static byte[] toBytes(ClassWrapper wrapper, boolean computeFrames, boolean computeMaxs) {
		int flags = computeFrames ? ClassWriter.COMPUTE_FRAMES : computeMaxs ? ClassWriter.COMPUTE_MAXS : 0;
		ClassWriter writer = new ClassWriterWrapper(flags);
		wrapper.accept(writer);
		return writer.toByteArray();
	}

	public static String convertForAgent(String internalName) {
		return internalName == null ? null : internalName.replace('/', '.');
	}

	private static String internal(String className) {
		return className.replace('.', '/');
	}

	public static String toClassDesc(String className) {
		return "L" + internal(className) + ";";
	}

	public static String[] getAllInterfaceNames(ClassWrapper cw) {
		return cw.getAllInterfaceNames();
	}

	/** Dotted names of the class's annotations, or null when it has none. */
	public static String[] getAnnotations(ClassWrapper cw) {
		List<String> names = new ArrayList<String>();
		addAnnotations(cw.visibleAnnotations, names);
		addAnnotations(cw.invisibleAnnotations, names);
		return names.isEmpty() ? null : names.toArray(new String[names.size()]);
	}

	private static void addAnnotations(List<AnnotationNode> annotations, List<String> names) {
		if (annotations != null) {
			for (AnnotationNode annotation : annotations) {
				names.add(Type.getType(annotation.desc).getClassName());
			}
		}
	}

	public static String getName(MethodWrapper mw) {
		return mw.method.name;
	}

	public static String getSignature(MethodWrapper mw) {
		return mw.method.desc;
	}

	public static boolean containsAccess(MethodNode mn, int access) {
		return (mn.access & access) != 0;
	}

	public static boolean isStatic(MethodNode mn) {
		return containsAccess(mn, Opcodes.ACC_STATIC);
	}

	public static boolean isAbstract(MethodNode mn) {
		return containsAccess(mn, Opcodes.ACC_ABSTRACT);
	}

	public static boolean isNative(MethodNode mn) {
		return containsAccess(mn, Opcodes.ACC_NATIVE);
	}

	public static boolean isPublic(MethodNode mn) {
		return ASMUtility.isPublic(mn.access);
	}

	public static boolean isPublic(FieldNode fn) {
		return ASMUtility.isPublic(fn.access);
	}

	public static boolean isPublic(ClassWrapper cw) {
		return ASMUtility.isPublic(cw.access);
	}

	public static boolean isPublic(InnerClassNode icn) {
		return ASMUtility.isPublic(icn.access);
	}

	/** Service methods taking (request, response) as their first two arguments. */
	public static boolean isHttp(String desc) {
		return desc.startsWith("(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;")
				|| desc.startsWith("(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;");
	}

	/** The method has code to patch. */
	public static boolean checkTarget(MethodNode mn) {
		return !isAbstract(mn) && !isNative(mn) && mn.instructions.size() > 0;
	}

	/** Has code and is not the static initializer. */
	public static boolean checkTargetWithInner(MethodNode mn) {
		return checkTarget(mn) && !"<clinit>".equals(mn.name);
	}

	/** As checkTargetWithInner, and is an instance method (the patch uses "this"). */
	public static boolean checkTargetAndStaticWithInner(MethodNode mn) {
		return checkTargetWithInner(mn) && !isStatic(mn);
	}

	/** An instance "lookup" method with code. */
	public static boolean checkTargetWithLookup(MethodNode mn) {
		return checkTargetAndStaticWithInner(mn) && "lookup".equals(mn.name);
	}

	public static boolean isReturnNode(AbstractInsnNode node) {
		int opcode = node.getOpcode();
		return opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN;
	}

	public static boolean isStaticField(AbstractInsnNode node) {
		return node.getOpcode() == Opcodes.GETSTATIC || node.getOpcode() == Opcodes.PUTSTATIC;
	}

	/**
	 * The local variable slot of the idx-th value passed to the method, "this" being the 0th of an
	 * instance method.
	 */
	public static int getArgumentIndex(MethodNode mn, int idx) {
		int[] slots = getFixedArgumentIndices(mn);
		return isStatic(mn) ? slots[idx + 1] : slots[idx];
	}

	/** Slot 0 ("this") followed by the local variable slot of each argument. */
	public static int[] getFixedArgumentIndices(MethodNode mn) {
		Type[] args = Type.getArgumentTypes(mn.desc);
		int[] slots = new int[args.length + 1];
		int slot = isStatic(mn) ? 0 : 1;
		for (int i = 0; i < args.length; i++) {
			slots[i + 1] = slot;
			slot += args[i].getSize();
		}
		return slots;
	}

	/** The slot of the first argument with that descriptor, or -1. */
	public static int findFirstArgumentTypes(MethodNode mn, String desc) {
		Type[] args = Type.getArgumentTypes(mn.desc);
		int[] slots = getFixedArgumentIndices(mn);
		for (int i = 0; i < args.length; i++) {
			if (args[i].getDescriptor().equals(desc)) {
				return slots[i + 1];
			}
		}
		return -1;
	}

	/** Declares a new local variable after all the method's current ones. */
	public static LocalVariableNode addNewLocalVariable(MethodNode mn, String name, Type type, LabelNode start,
			LabelNode end) {
		LocalVariableNode variable = new LocalVariableNode(name, type.getDescriptor(), null, start, end, mn.maxLocals);
		mn.maxLocals += type.getSize();
		if (mn.localVariables == null) {
			mn.localVariables = new ArrayList<LocalVariableNode>();
		}
		mn.localVariables.add(variable);
		return variable;
	}

	public static void insertBefore(InsnList target, InsnList code) {
		target.insert(code);
	}

	public static void insertBefore(InsnList target, LabelNode label) {
		target.insert(label);
	}

	/** Inserts fresh code from the factory before every return instruction. */
	public static void insertBeforeAllReturnInstrument(InsnList target, InstructionFactory factory) {
		for (AbstractInsnNode node = target.getFirst(); node != null; node = node.getNext()) {
			if (isReturnNode(node)) {
				target.insertBefore(node, factory.create());
			}
		}
	}

	/**
	 * Wraps the method body in a catch-all block: the caught throwable goes to a new local variable named
	 * varName, the factory's code runs, and the throwable is rethrown.
	 */
	public static void wrapTryCatchThrowableAndPropagate(MethodNode mn, String varName, String returnAddressVarName,
			CatchBlockInstructionFactory factory) {
		LocalVariableNode caught = addNewLocalVariable(mn, varName, Type.getType(Throwable.class), new LabelNode(),
				new LabelNode());
		TRY_CATCH.wrapThrowableAndPropagate(mn, caught, returnAddressVarName, factory);
	}

	public static FieldNode createPublicObjectField(String name) {
		return new FieldNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_TRANSIENT, name, "Ljava/lang/Object;", null, null);
	}

	/** The class's field of that name, or the given default (not added) when it has none. */
	public static FieldNode findField(ClassWrapper cw, String name, FieldNode defaultField) {
		for (FieldNode field : cw.fields) {
			if (field.name.equals(name)) {
				return field;
			}
		}
		return defaultField;
	}

	public static FieldNode ensureField(ClassWrapper cw, String name) {
		return ASMUtility.ensureField(cw, name);
	}

	public static AbstractInsnNode createPushNode(int value) {
		if (value >= -1 && value <= 5) {
			return new InsnNode(Opcodes.ICONST_0 + value);
		}
		if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
			return new IntInsnNode(Opcodes.BIPUSH, value);
		}
		if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
			return new IntInsnNode(Opcodes.SIPUSH, value);
		}
		return new LdcInsnNode(value);
	}

	public static AbstractInsnNode createPushNode(String value) {
		return value == null ? createACONST_NULL() : new LdcInsnNode(value);
	}

	public static AbstractInsnNode createACONST_NULL() {
		return new InsnNode(Opcodes.ACONST_NULL);
	}

	public static AbstractInsnNode createATHROW() {
		return new InsnNode(Opcodes.ATHROW);
	}

	public static AbstractInsnNode createRETURN() {
		return new InsnNode(Opcodes.RETURN);
	}

	public static AbstractInsnNode createARETURN() {
		return new InsnNode(Opcodes.ARETURN);
	}

	public static AbstractInsnNode createIRETURN() {
		return new InsnNode(Opcodes.IRETURN);
	}

	public static AbstractInsnNode createLRETURN() {
		return new InsnNode(Opcodes.LRETURN);
	}

	public static AbstractInsnNode createFRETURN() {
		return new InsnNode(Opcodes.FRETURN);
	}

	public static AbstractInsnNode createDRETURN() {
		return new InsnNode(Opcodes.DRETURN);
	}

	public static AbstractInsnNode createI2L() {
		return new InsnNode(Opcodes.I2L);
	}

	public static AbstractInsnNode createI2F() {
		return new InsnNode(Opcodes.I2F);
	}

	public static AbstractInsnNode createI2D() {
		return new InsnNode(Opcodes.I2D);
	}

	public static AbstractInsnNode createI2B() {
		return new InsnNode(Opcodes.I2B);
	}

	public static AbstractInsnNode createI2C() {
		return new InsnNode(Opcodes.I2C);
	}

	public static AbstractInsnNode createI2S() {
		return new InsnNode(Opcodes.I2S);
	}

	public static AbstractInsnNode createALOAD(int index) {
		return new VarInsnNode(Opcodes.ALOAD, index);
	}

	public static AbstractInsnNode createALOAD(LocalVariableNode variable) {
		return createALOAD(variable.index);
	}

	public static AbstractInsnNode createILOAD(int index) {
		return new VarInsnNode(Opcodes.ILOAD, index);
	}

	public static AbstractInsnNode createILOAD(LocalVariableNode variable) {
		return createILOAD(variable.index);
	}

	public static AbstractInsnNode createLLOAD(int index) {
		return new VarInsnNode(Opcodes.LLOAD, index);
	}

	public static AbstractInsnNode createLLOAD(LocalVariableNode variable) {
		return createLLOAD(variable.index);
	}

	public static AbstractInsnNode createFLOAD(int index) {
		return new VarInsnNode(Opcodes.FLOAD, index);
	}

	public static AbstractInsnNode createFLOAD(LocalVariableNode variable) {
		return createFLOAD(variable.index);
	}

	public static AbstractInsnNode createDLOAD(int index) {
		return new VarInsnNode(Opcodes.DLOAD, index);
	}

	public static AbstractInsnNode createDLOAD(LocalVariableNode variable) {
		return createDLOAD(variable.index);
	}

	public static AbstractInsnNode createASTORE(LocalVariableNode variable) {
		return new VarInsnNode(Opcodes.ASTORE, variable.index);
	}

	public static AbstractInsnNode createISTORE(LocalVariableNode variable) {
		return new VarInsnNode(Opcodes.ISTORE, variable.index);
	}

	public static AbstractInsnNode createLSTORE(LocalVariableNode variable) {
		return new VarInsnNode(Opcodes.LSTORE, variable.index);
	}

	public static AbstractInsnNode createFSTORE(LocalVariableNode variable) {
		return new VarInsnNode(Opcodes.FSTORE, variable.index);
	}

	public static AbstractInsnNode createDSTORE(LocalVariableNode variable) {
		return new VarInsnNode(Opcodes.DSTORE, variable.index);
	}

	public static AbstractInsnNode createNewNode(String className) {
		return new TypeInsnNode(Opcodes.NEW, internal(className));
	}

	public static AbstractInsnNode createCHECKCAST(Type type) {
		return new TypeInsnNode(Opcodes.CHECKCAST, type.getInternalName());
	}

	public static AbstractInsnNode createGETFIELD(ClassWrapper cw, FieldNode field) {
		return new FieldInsnNode(Opcodes.GETFIELD, cw.name, field.name, field.desc);
	}

	public static AbstractInsnNode createPUTFIELD(ClassWrapper cw, FieldNode field) {
		return new FieldInsnNode(Opcodes.PUTFIELD, cw.name, field.name, field.desc);
	}

	public static AbstractInsnNode createPUTSTATIC(Type owner, String name, String desc) {
		return new FieldInsnNode(Opcodes.PUTSTATIC, owner.getInternalName(), name, desc);
	}

	public static MethodInsnNode createMethodInsn(int opcode, String owner, String name, String desc) {
		return new MethodInsnNode(opcode, internal(owner), name, desc, opcode == Opcodes.INVOKEINTERFACE);
	}

	public static MethodInsnNode createINVOKESTATIC(String owner, String name, String desc) {
		return createMethodInsn(Opcodes.INVOKESTATIC, owner, name, desc);
	}

	public static MethodInsnNode createINVOKEVIRTUAL(String owner, String name, String desc) {
		return createMethodInsn(Opcodes.INVOKEVIRTUAL, owner, name, desc);
	}
}
