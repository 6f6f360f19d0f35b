/*
 * Wraps an execute-style statement method with start and end hooks. At the top, a static start
 * hook gets this, a byte code chosen from the method name and a field value, and its Object result
 * is stored in a new local. Each normal return calls the end hook with that result and null. A
 * Throwable catch calls it with the result and the exception, then rethrows. Hook class, hook
 * names and the field name come from the constructor.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.CatchBlockInstructionFactory;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.LabelNode;
import aries.org.objectweb.asm.tree.LocalVariableNode;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * ASM :
 * 1、execute, executeQuery, executeUpdate, executeBatch -> exec
 */
public class ASMSqlPreparedStatementExec extends AbstractPatch {

	private final String hookName;
	private final String hookClassName;
	private final boolean createFieldIfMissing;
	private final String fieldName;
	private final String startHookMethod;
	private final String endHookMethod;
	/**
	 * Start hook descriptor: (Object, byte, Object) returning Object, the value kept in the result
	 * local.
	 */
	private static final String executeHookDesc = "(Ljava/lang/Object;BLjava/lang/Object;)Ljava/lang/Object;";
	/**
	 * End hook descriptor shared by normal and exceptional exits; a null Throwable marks a normal
	 * return.
	 */
	private static final String errorHookDesc = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";

	public ASMSqlPreparedStatementExec(String hookName, String hookClassName, String startHookMethod,
			String endHookMethod, boolean createFieldIfMissing, String fieldName) {
		this.hookName = hookName;
		this.hookClassName = hookClassName;
		this.startHookMethod = startHookMethod;
		this.endHookMethod = endHookMethod;
		this.createFieldIfMissing = createFieldIfMissing;
		this.fieldName = fieldName;
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		return instrumentTryCatch(cw, mw.method);
	}

	private boolean instrumentTryCatch(ClassWrapper cw, MethodNode mn) {
		if (!ASMUtil.checkTargetWithInner(mn)) {
			return false;
		}
		FieldNode annotatedField = null;
		if (createFieldIfMissing) {
			annotatedField = ASMUtil.ensureField(cw, fieldName);
		} else {
			annotatedField = ASMUtil.findField(cw, fieldName, ASMUtil.createPublicObjectField(fieldName));
		}

		LabelNode start = new LabelNode();
		LabelNode end = new LabelNode();

		// The local's scope is bounded by start and end, which are placed at the very top and
		// bottom of the method once all other code has been inserted.
		final LocalVariableNode result = ASMUtil.addNewLocalVariable(mn,
				nameWithPrefixC(hookName), Type.getType(Object.class),
				start, end);

		// return normally
		ASMUtil.insertBeforeAllReturnInstrument(mn.instructions, new InstructionFactory() {
			@Override
			public InsnList create() {
				InsnList insns = buildCloseNormalInstructions(result);
				return insns;
			}
		});

		// on exception: call the end hook and rethrow
		ASMUtil.wrapTryCatchThrowableAndPropagate(mn, nameWithPrefixD(hookName), nameWithPrefixZ(hookName), new CatchBlockInstructionFactory() {
			@Override
			public InsnList create(LocalVariableNode ex) {
				InsnList insns = buildCloseExceptionInstructions(result, ex);
				return insns;
			}
		});

		ASMUtil.insertBefore(mn.instructions, buildStoreResultInstructions(cw, mn, result, annotatedField));

		// Prepended last, so the label sits ahead of the start-hook code and the local's range
		// begins at the top of the method.
		ASMUtil.insertBefore(mn.instructions, start);

		// Appended after every other edit, so no inserted code falls outside the local's range.
		mn.instructions.add(end);

		return true;
	}

	private InsnList buildStoreResultInstructions(ClassWrapper cw, MethodNode mn, LocalVariableNode result, FieldNode annotatedField) {
		/*
		 * Object result = startHookMethod(this, (byte) statementTypeCode, this.annotatedField);
		 */
		InsnList insns = new InsnList();
		insns.add(ASMUtil.createALOAD(0));
		insns.add(ASMUtil.createPushNode(statementTypeCode(mn.name)));
		insns.add(ASMUtil.createALOAD(0));
		insns.add(ASMUtil.createGETFIELD(cw, annotatedField));
		insns.add(ASMUtil.createINVOKESTATIC(hookClassName, startHookMethod, executeHookDesc));
		insns.add(ASMUtil.createASTORE(result));

		return insns;
	}

	/**
	 * Maps the patched method's name to the byte passed to the start hook; for example
	 * executeUpdate pushes 6 and executeBatch pushes 8, and unknown names fall back to 7, the same
	 * as execute.
	 */
	private byte statementTypeCode(String methodName) {
		if ("execute".equals(methodName)) {
			return 7;
		} else if ("executeQuery".equals(methodName)) {
			return 5;
		} else if ("executeUpdate".equals(methodName)) {
			return 6;
		} else if ("executeBatch".equals(methodName)) {
			return 8;
		}
		return 7;
	}

	private InsnList buildCloseNormalInstructions(LocalVariableNode result) {
		InsnList insns = new InsnList();
		insns.add(ASMUtil.createALOAD(result));
		// Null in the Throwable position marks a normal completion.
		insns.add(ASMUtil.createACONST_NULL());
		insns.add(ASMUtil.createINVOKESTATIC(hookClassName, endHookMethod, errorHookDesc));
		return insns;
	}

	private InsnList buildCloseExceptionInstructions(LocalVariableNode result, LocalVariableNode ex) {
		InsnList insns = new InsnList();
		insns.add(ASMUtil.createALOAD(result));
		// The caught exception is handed to the hook here; the rethrow is done by the surrounding
		// catch block.
		insns.add(ASMUtil.createALOAD(ex));
		insns.add(ASMUtil.createINVOKESTATIC(hookClassName, endHookMethod, errorHookDesc));
		return insns;
	}

}
