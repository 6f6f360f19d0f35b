/*
 * Chooses and applies JDBC bytecode hooks to a class. Each weave method pairs two pieces and
 * passes both to Weaver.weave: a check that the wrapped class's name is in a given ClassNameSet,
 * and code that runs one helper's hook (Statement, PreparedStatement, CallableStatement or
 * ResultSet). weaveAll tries the four kinds in that order on the same wrapper and uses each
 * boolean result to decide whether to try the next.
 */
package aries.control.bci;

import aries.control.bci.asm.util.CallableStatementHelper;
import aries.control.bci.asm.util.PrepareStatementHelper;
import aries.control.bci.asm.util.ResultSetHelper;
import aries.control.bci.asm.util.StatementHelper;
import aries.control.util.ClassNameSet;
import aries.org.objectweb.asm.extend.ClassWrapper;

public class WeaverUtils {

	/**
	 * The check is an anonymous Condition, so the class-name lookup runs only when Weaver.weave
	 * calls is(), not when this method is called.
	 */
	public static boolean weave(final ClassNameSet classNames,
			final ClassWrapper wrapper, final PieceInCode code) {
		return Weaver.weave(new Condition() {
			@Override
			public boolean is() {
				return classNames.containsClassName(wrapper);
			}
		}, code);
	}

	public static boolean weaveStatement(final ClassNameSet statementNames,
			final ClassWrapper wrapper) {
		return weave(statementNames, wrapper, new PieceInCode() {
			@Override
			public boolean code() {
				return StatementHelper.hook(wrapper);
			}
		});
	}

	public static boolean weavePreparedStatement(ClassNameSet preparedNames,
			final ClassWrapper wrapper, final boolean enabled,
			final boolean closeCheck) {
		return weave(preparedNames, wrapper, new PieceInCode() {
			@Override
			public boolean code() {
				return PrepareStatementHelper.hook(wrapper, enabled, closeCheck);
			}
		});
	}

	/**
	 * This public form derives enabled from closeCheck: closeCheck true gives enabled false, and
	 * the reverse. The two flags are therefore never both true or both false here. weaveAll goes
	 * through the private overload so it can pass them separately.
	 */
	public static boolean weaveCallableStatement(ClassNameSet callableNames,
			final ClassWrapper wrapper, final boolean closeCheck) {
		return weaveCallableStatement(callableNames, wrapper, !closeCheck,
				closeCheck);
	}

	private static boolean weaveCallableStatement(ClassNameSet callableNames,
			final ClassWrapper wrapper, final boolean enabled,
			final boolean closeCheck) {
		return weave(callableNames, wrapper, new PieceInCode() {
			@Override
			public boolean code() {
				return CallableStatementHelper.hook(wrapper, enabled, closeCheck);
			}
		});
	}

	public static boolean weaveResultSet(ClassNameSet resultSetNames,
			final ClassWrapper wrapper) {
		return weave(resultSetNames, wrapper, new PieceInCode() {
			@Override
			public boolean code() {
				return ResultSetHelper.hook(wrapper);
			}
		});
	}

	// Stops at the first kind of statement that gets woven.
	public static boolean weaveAll(ClassNameSet statementNames,
			ClassNameSet preparedNames, ClassNameSet callableNames,
			ClassNameSet resultSetNames, final ClassWrapper wrapper,
			final boolean enabled, final boolean closeCheck) {
		return weaveStatement(statementNames, wrapper)
				|| weavePreparedStatement(preparedNames, wrapper, enabled,
						closeCheck)
				|| weaveCallableStatement(callableNames, wrapper, enabled,
						closeCheck)
				|| weaveResultSet(resultSetNames, wrapper);
	}
}
