/*
 * Emits the closing instructions of an instrumented method, turning an object kept in a local
 * variable into a value of the method's declared return type. addReturn is the entry point: a void
 * method gets a bare RETURN, and any other type is routed by its sort to a builder that loads the
 * stored object, passes it to a static method on the given tracer class, converts the result as
 * needed and returns it. Every primitive type except boolean is obtained as an int from "rint" and
 * then narrowed or widened. Subclasses in this package share the descriptor constants.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.tree.InsnList;

abstract class ASMAbstractServiceProfile extends AbstractPatch {
	/**
	 * JVM descriptors for tracer calls that subclasses emit; each name lists the argument types in
	 * order, and the forms starting with int and String return Object.
	 */
	static final String DESC_INT_STRING_INT_STRING_PARAMETER = "(ILjava/lang/String;ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;";
	static final String DESC_INT_STRING_PARAMETER = "(ILjava/lang/String;Laries/base/Parameter;)Ljava/lang/Object;";
	static final String DESC_OBJECT_OBJECT_THROWABLE = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;)V";
	static final String DESC_OBJECT_BOOLEAN = "(Ljava/lang/Object;)Z";
	static final String DESC_INT_STRING_OBJECT_OBJECT ="(ILjava/lang/String;Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;";
	static final String DESC_OBJECT_THROWABLE = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";
	/**
	 * Shape of every "rint" call below; it is private because only this class's return builders
	 * use it.
	 */
	private static final String DESC_OBJECT_INT = "(Ljava/lang/Object;)I";

	/**
	 * result_index must be a local slot holding an object reference, because every non-void path
	 * starts with ALOAD of it; a void method ignores the slot and the tracer class.
	 */
	void addReturn(InsnList il, Type returnType, int result_index, String tracerClassName) {
		if (returnType == Type.VOID_TYPE) {
			il.add(ASMUtil.createRETURN());
		} else {
			addTypedReturn(il, returnType, result_index, tracerClassName);
		}
	}

	private void addTypedReturn(InsnList il, Type returnType, int result_index, String tracerClassName) {
		// ARRAY and OBJECT share one path; any other sort that reaches the default branch gets a
		// null reference return.
		switch (returnType.getSort()) {
		case Type.BOOLEAN:
			addBooleanReturn(il, result_index, tracerClassName);
			break;
		case Type.CHAR:
			addCharReturn(il, result_index, tracerClassName);
			break;
		case Type.BYTE:
			addByteReturn(il, result_index, tracerClassName);
			break;
		case Type.SHORT:
			addShortReturn(il, result_index, tracerClassName);
			break;
		case Type.INT:
			addIntReturn(il, result_index, tracerClassName);
			break;
		case Type.FLOAT:
			addFloatReturn(il, result_index, tracerClassName);
			break;
		case Type.LONG:
			addLongReturn(il, result_index, tracerClassName);
			break;
		case Type.DOUBLE:
			addDoubleReturn(il, result_index, tracerClassName);
			break;
		case Type.ARRAY:
		case Type.OBJECT:
			addObjectReturn(il, returnType, result_index, tracerClassName);
			break;
		default:
			addNullReturn(il);
			break;
		}
	}

	/**
	 * The tracer returns Z, and IRETURN serves because the JVM carries booleans as ints.
	 */
	private void addBooleanReturn(InsnList il, int result_index, String tracerClassName) {
		il.add(ASMUtil.createALOAD(result_index));
		il.add(ASMUtil.createINVOKESTATIC(tracerClassName, "rboolean", DESC_OBJECT_BOOLEAN));
		il.add(ASMUtil.createIRETURN());
	}

	/**
	 * I2C keeps the low 16 bits as an unsigned char; for example, rint returning 65601 (0x10041)
	 * gives 65.
	 */
	private void addCharReturn(InsnList il, int result_index, String tracerClassName) {
		il.add(ASMUtil.createALOAD(result_index));
		il.add(ASMUtil.createINVOKESTATIC(tracerClassName, "rint", DESC_OBJECT_INT));
		il.add(ASMUtil.createI2C());
		il.add(ASMUtil.createIRETURN());
	}

	/**
	 * I2B keeps the low 8 bits and sign-extends them, so an int of 200 is returned as -56.
	 */
	private void addByteReturn(InsnList il, int result_index, String tracerClassName) {
		il.add(ASMUtil.createALOAD(result_index));
		il.add(ASMUtil.createINVOKESTATIC(tracerClassName, "rint", DESC_OBJECT_INT));
		il.add(ASMUtil.createI2B());
		il.add(ASMUtil.createIRETURN());
	}

	/**
	 * I2S keeps the low 16 bits, signed, so 40000 is returned as -25536.
	 */
	private void addShortReturn(InsnList il, int result_index, String tracerClassName) {
		il.add(ASMUtil.createALOAD(result_index));
		il.add(ASMUtil.createINVOKESTATIC(tracerClassName, "rint", DESC_OBJECT_INT));
		il.add(ASMUtil.createI2S());
		il.add(ASMUtil.createIRETURN());
	}

	private void addIntReturn(InsnList il, int result_index, String tracerClassName) {
		il.add(ASMUtil.createALOAD(result_index));
		il.add(ASMUtil.createINVOKESTATIC(tracerClassName, "rint", DESC_OBJECT_INT));
		il.add(ASMUtil.createIRETURN());
	}

	/**
	 * The int from rint is converted with I2F, and FRETURN must match the float return type or
	 * verification fails.
	 */
	private void addFloatReturn(InsnList il, int result_index, String tracerClassName) {
		il.add(ASMUtil.createALOAD(result_index));
		il.add(ASMUtil.createINVOKESTATIC(tracerClassName, "rint", DESC_OBJECT_INT));
		il.add(ASMUtil.createI2F());
		il.add(ASMUtil.createFRETURN());
	}

	/**
	 * I2L sign-extends the int, so the long returned always lies within the int range.
	 */
	private void addLongReturn(InsnList il, int result_index, String tracerClassName) {
		il.add(ASMUtil.createALOAD(result_index));
		il.add(ASMUtil.createINVOKESTATIC(tracerClassName, "rint", DESC_OBJECT_INT));
		il.add(ASMUtil.createI2L());
		il.add(ASMUtil.createLRETURN());
	}

	private void addDoubleReturn(InsnList il, int result_index, String tracerClassName) {
		il.add(ASMUtil.createALOAD(result_index));
		il.add(ASMUtil.createINVOKESTATIC(tracerClassName, "rint", DESC_OBJECT_INT));
		il.add(ASMUtil.createI2D());
		il.add(ASMUtil.createDRETURN());
	}

	/**
	 * rObject returns a plain Object, so CHECKCAST to the declared type is needed to pass the
	 * verifier; a value of the wrong type raises ClassCastException when the method returns.
	 */
	private void addObjectReturn(InsnList il, Type returnType, int result_index, String tracerClassName) {
		il.add(ASMUtil.createALOAD(result_index));
		il.add(ASMUtil.createINVOKESTATIC(tracerClassName, "rObject", "(Ljava/lang/Object;)Ljava/lang/Object;"));
		il.add(ASMUtil.createCHECKCAST(returnType));
		il.add(ASMUtil.createARETURN());
	}

	private void addNullReturn(InsnList il) {
		il.add(ASMUtil.createACONST_NULL());
		il.add(ASMUtil.createARETURN());
	}

}
