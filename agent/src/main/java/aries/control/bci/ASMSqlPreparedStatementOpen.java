/*
 * Instruments a prepared-statement method so that, before each return, a static hook receives
 * this, a field value and the SQL argument. When a custom parameter descriptor is configured, an
 * extra string is passed as well. The SQL argument is the first parameter whose descriptor matches
 * paramDescriptor, or java.lang.String when none is given. Methods with no such parameter, with
 * one of the two skipped MySQL descriptors, or failing the target check are left unchanged and
 * return false.
 */
package aries.control.bci;

import aries.control.bci.asm.util.ASMUtil;
import aries.control.bci.asm.util.InstructionFactory;
import aries.org.objectweb.asm.Type;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;
import aries.org.objectweb.asm.tree.FieldNode;
import aries.org.objectweb.asm.tree.InsnList;
import aries.org.objectweb.asm.tree.MethodNode;

/**
 * ASM 拦截 插桩的 java sql prepared statement
 */
public class ASMSqlPreparedStatementOpen extends AbstractPatch  {
	private final String className;
	private final String methodName;
	private final boolean createFieldIfMissing;
	private final String fieldName;
	/**
	 * When null, the SQL is sought as a String parameter and the three-argument hook descriptor is
	 * used; otherwise extraString is pushed and the four-argument descriptor is used.
	 */
	private final String paramDescriptor;
	private static final String openSignature3 = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)V";
	/**
	 * The SQL argument is typed Object here, since with a custom descriptor it need not be a
	 * String.
	 */
	private static final String openSignature4 = "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)V";
	private final String extraString;

	public ASMSqlPreparedStatementOpen(String className, String methodName, boolean createFieldIfMissing, String fieldName, String paramDescriptor, String extraString) {
		this.className = className;
		this.methodName = methodName;
		this.createFieldIfMissing = createFieldIfMissing;
		this.fieldName = fieldName;
		this.paramDescriptor = paramDescriptor;
		this.extraString = extraString;
	}

	@Override
	public boolean patch(ClassWrapper cw, MethodWrapper mw) {
		MethodNode mn = mw.method;
		return instrumentOpen(cw, mn);
	}

	/**
	 * 当执行到 java sql prepared 之间的代码时，进行拦截
	 */
	private boolean instrumentOpen(ClassWrapper cw, MethodNode mn) {
		if (!ASMUtil.checkTargetWithInner(mn)) {
			return false;
		}

		if (mn.desc.equals("(Lcom/mysql/cj/api/jdbc/JdbcConnection;Ljava/lang/String;)V") || mn.desc.equals("(Lcom/mysql/cj/jdbc/JdbcConnection;Ljava/lang/String;)V")) {
			// the MySQL Connector/J constructors are skipped
			return false;
		}


		String targetName = (paramDescriptor != null ? paramDescriptor : "Ljava/lang/String;");
		// sqlIndex is position + 1 so that 0 means no match; for
		// (Ljava/sql/Connection;Ljava/lang/String;)V the String is at position 1, giving sqlIndex
		// 2.
		int sqlIndex = 0;
		Type[] types = Type.getArgumentTypes(mn.desc);
		for (int i = 0; i < types.length; ++i) {
			if (targetName.equals(types[i].getDescriptor())) {
				sqlIndex = i + 1;
				break;
			}
		}
		if (sqlIndex == 0)
			return false;

		FieldNode annotatedField;
		if (createFieldIfMissing)
			annotatedField = ASMUtil.ensureField(cw, fieldName);
		else
			annotatedField = ASMUtil.findField(cw, fieldName, ASMUtil.createPublicObjectField(fieldName));

		// sqlIndex selects an entry of the fixed-argument index array, and that entry is the local
		// slot loaded for the SQL argument.
		final int sqlIdx = ASMUtil.getFixedArgumentIndices(mn)[sqlIndex];

		/*
		 * methodName(this, this.annotatedField, sql[, extraString]);
		 */
		ASMUtil.insertBeforeAllReturnInstrument(mn.instructions, new InstructionFactory() {
			@Override
			public InsnList create() {
				return buildOpenInstructions(cw, annotatedField, sqlIdx);
			}
		});

		return true;
	}

	private InsnList buildOpenInstructions(ClassWrapper cw, FieldNode annotatedField, int sqlIdx) {
		InsnList insns = new InsnList();
		// this is loaded twice: once as the hook's first argument and once to be consumed by
		// GETFIELD for the second.
		insns.add(ASMUtil.createALOAD(0));
		insns.add(ASMUtil.createALOAD(0));
		insns.add(ASMUtil.createGETFIELD(cw, annotatedField));
		insns.add(ASMUtil.createALOAD(sqlIdx));
		if (paramDescriptor == null) {
			insns.add(ASMUtil.createINVOKESTATIC(className, methodName, openSignature3));
		} else {
			insns.add(ASMUtil.createPushNode(extraString));
			insns.add(ASMUtil.createINVOKESTATIC(className, methodName, openSignature4));
		}

		return insns;
	}
}
