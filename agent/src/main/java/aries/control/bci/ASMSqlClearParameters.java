/*
 * Prepends a call methodName(this, this.field) to a statement method; the static hook receives the
 * object and the field value as two Objects and returns void. The field is created when
 * createFieldIfMissing is set, and otherwise looked up with a public Object field as the fallback.
 * Methods rejected by the target check are left unchanged and patch returns false.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * ASM: sql ClearParameter 语句
 */
public class ASMSqlClearParameters extends AbstractPatch {
	private final String className;
	private final String methodName;
	private final boolean createFieldIfMissing;
	private final String fieldName;
	/**
	 * Two Object parameters and a void return, so the hook leaves nothing on the operand stack.
	 */
	private static final String clearSignature = "(Ljava/lang/Object;Ljava/lang/Object;)V";

	public ASMSqlClearParameters(String className, String methodName, boolean createFieldIfMissing, String fieldName) {
		this.className = className;
		this.methodName = methodName;
		this.createFieldIfMissing = createFieldIfMissing;
		this.fieldName = fieldName;
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		MethodNode mn = mw.method;
		return insertClearCall(cw, mn);
	}

	private boolean insertClearCall(ClassWrapper cw, MethodNode mn) {
		if (!ASMUtil.checkTargetAndStaticWithInner(mn)) {
			return false;
		}
		FieldNode annotatedField = null;
		if (createFieldIfMissing) {
			annotatedField = ASMUtil.ensureField(cw, fieldName);
		} else {
			annotatedField = ASMUtil.findField(cw, fieldName, ASMUtil.createPublicObjectField(fieldName));
		}

		InsnList insns = mn.instructions;

		// Inserted before the first instruction, so the hook runs before any original code,
		// including on paths that later throw.
		insns.insertBefore(insns.getFirst(), buildClearInstructions(cw, annotatedField));

		return true;
	}

	private InsnList buildClearInstructions(ClassWrapper cw, FieldNode annotatedField) {
		InsnList insns = new InsnList();
		// 这里我们注入了一条语句
        /*
        methodName(this, this.annotatedField);
         */
		insns.add(ASMUtil.createALOAD(0));
		// This second this is consumed by GETFIELD to read the field value passed as the hook's
		// second argument.
		insns.add(ASMUtil.createALOAD(0));
		insns.add(ASMUtil.createGETFIELD(cw, annotatedField));
		insns.add(ASMUtil.createINVOKESTATIC(className, methodName, clearSignature));

		return insns;
	}

}
