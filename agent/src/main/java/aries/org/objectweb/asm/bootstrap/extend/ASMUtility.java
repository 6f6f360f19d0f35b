package aries.org.objectweb.asm.bootstrap.extend;

import aries.org.objectweb.asm.ClassWriter;
import aries.org.objectweb.asm.Opcodes;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.MethodNode;

public class ASMUtility {
	private ASMUtility() {
	}

	/**
	 * The field of that name, added as a public transient Object field when the class has none.
	 */
	public static FieldNode ensureField(ClassWrapper cw, String name) {
		for (FieldNode field : cw.fields) {
			if (field.name.equals(name)) {
				return field;
			}
		}
		FieldNode field = new FieldNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_TRANSIENT, name, "Ljava/lang/Object;", null, null);
		cw.fields.add(field);
		return field;
	}

	public static Type getType(ClassWrapper cw, boolean objectType) {
		return Type.getObjectType(cw.name);
	}

	/** The load instruction for a value of the descriptor's type. */
	public static int descriptionToOpcode(String desc) {
		return Type.getType(desc).getOpcode(Opcodes.ILOAD);
	}

	/** The return instruction of the method's return type. */
	public static int returnToOpcode(MethodNode method) {
		return Type.getReturnType(method.desc).getOpcode(Opcodes.IRETURN);
	}

	public static boolean isPublic(int access) {
		return (access & Opcodes.ACC_PUBLIC) != 0;
	}

	public static boolean isStatic(int access) {
		return (access & Opcodes.ACC_STATIC) != 0;
	}

	/**
	 * Writes the class; maximum stack and locals are always recomputed, frames only when asked.
	 */
	public static byte[] toBytes(ClassWrapper cw, boolean computeFrames) {
		ClassWriter writer = new ClassWriter(computeFrames ? ClassWriter.COMPUTE_FRAMES : ClassWriter.COMPUTE_MAXS);
		cw.accept(writer);
		return writer.toByteArray();
	}
}
