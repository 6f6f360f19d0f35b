/*
 * Hooks Oracle JDBC driver classes under oracle.jdbc.driver for SQL profiling. refresh clears and
 * reloads the configured class sets and adds the built-in Oracle classes when
 * enable_reserved_sql_pointcut is set. It always registers the driver's internal parameter setter
 * signatures, and it applies everything last. perform lets a class through only if it passes the
 * filter and the target check, then tries statement, prepared, callable and result-set weaving in
 * that order.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.bci.PieceInCode;
import aries.control.bci.WeaverUtils;
import aries.control.bci.asm.util.CallableStatementHelper;
import aries.control.bci.asm.util.PrepareStatementHelper;
import aries.org.objectweb.asm.extend.ClassWrapper;

class OracleSQLPointCut extends AbstractProfileSqlPointCut {

	private static final String ORACLE_PACKAGE_PREFIX = "oracle.jdbc.driver";

	OracleSQLPointCut() {
		this.packagePrefix = ORACLE_PACKAGE_PREFIX;

		this.refresh();
	}

	@Override
	public boolean isType(Object type) {
		return type instanceof OracleSQLPointCut;
	}

	@Override
	public void refresh() {
		clearSqlClasses();
		loadSqlClasses();
		if (ConfigCache.getBoolean("enable_reserved_sql_pointcut"))
			registerReservedOracleClasses();
		// Runs whether or not the reserved setting is on, and sits before applySqlClasses like the
		// other registrations.
		registerOracleSetterApis();
		applySqlClasses();
	}

	@Override
	public boolean perform(ClassLoader classLoader, Class classType,
			byte[] classBytes, ClassWrapper classWrapper) {
		return filter().allow(classWrapper) && isTarget(classWrapper)
				&& weaveOracleStatements(classWrapper);
	}

	// Stops at the first statement kind that weaves the class.
	private boolean weaveOracleStatements(final ClassWrapper classWrapper) {
		if (WeaverUtils.weaveStatement(statementClasses, classWrapper)
				|| WeaverUtils.weave(preparedStatementClasses, classWrapper,
						new PieceInCode() {
							@Override
							public boolean code() {
								// This six-argument form differs from the MySQL and PostgreSQL
								// calls. Its fourth argument says whether sqlFilter profiles the
								// class.
								return PrepareStatementHelper.hook(classWrapper, null, null,	sqlFilter.isProfiled(classWrapper), true, true);
							}
						})
				|| WeaverUtils.weave(callableStatementClasses, classWrapper, new PieceInCode() {
					@Override
					public boolean code() {
						// Exactly one of the two flags is true: a profiled class gets (false,
						// true) and an unprofiled one gets (true, false).
						boolean isTimeProfiled = sqlFilter.isProfiled(classWrapper);
						return CallableStatementHelper.hook(classWrapper, !isTimeProfiled, isTimeProfiled, true);
					}})					
				|| WeaverUtils.weaveResultSet(resultSetClasses, classWrapper))
			return true;
		else
			return false;
	}

	/**
	 * Registers the Oracle driver's internal parameter setter signatures.
	 */
	private void registerOracleSetterApis() {
		// Each entry is a method name followed by its JVM descriptor, so overloads are told apart.
		// For example, setBinaryFloatInternal appears with (ILoracle/sql/BINARY_FLOAT;)V, taking
		// an int index and an oracle.sql.BINARY_FLOAT, and with (IF)V, taking an int index and a
		// primitive float, both returning void.
		setParameterApiForOracle.put("setBinaryFloatInternal(ILoracle/sql/BINARY_FLOAT;)V");
		setParameterApiForOracle.put("setBinaryFloatInternal(IF)V");
		setParameterApiForOracle.put("setBinaryDoubleInternal(ILoracle/sql/BINARY_DOUBLE;)V");
		setParameterApiForOracle.put("setBinaryDoubleInternal(ID)V");

		setParameterApiForOracle.put("setStringForClob(ILjava/lang/String;)V");

		setParameterApiForOracle.put("setFixedCHARInternal(ILjava/lang/String;)V");
		setParameterApiForOracle.put("setARRAYInternal(ILoracle/sql/ARRAY;)V");
		setParameterApiForOracle.put("setRAWInternal(ILoracle/sql/RAW;)V");
		setParameterApiForOracle.put("setCHARInternal(ILoracle/sql/CHAR;)V");

		setParameterApiForOracle.put("setDATEInternal(ILoracle/sql/DATE;)V");
		setParameterApiForOracle.put("setNUMBERInternal(ILoracle/sql/NUMBER;)V");
		setParameterApiForOracle.put("setBLOBInternal(ILoracle/sql/BLOB;)V");
		setParameterApiForOracle.put("setCLOBInternal(ILoracle/sql/CLOB;)V");
		setParameterApiForOracle.put("setOPAQUEInternal(ILoracle/sql/OPAQUE;)V");
		setParameterApiForOracle.put("setSTRUCTInternal(ILoracle/sql/STRUCT;)V");
		// Both spellings are listed with the same descriptor, and as separate strings each one is
		// its own entry.
		setParameterApiForOracle.put("setBFILEInternal(ILoracle/sql/BFILE;)V");
		setParameterApiForOracle.put("setBfileInternal(ILoracle/sql/BFILE;)V");
		setParameterApiForOracle.put("setBytesForBlob(I[B)V");

		setParameterApiForOracle.put("setINTERVALYMInternal(ILoracle/sql/INTERVALYM;)V");
		setParameterApiForOracle.put("setINTERVALDSInternal(ILoracle/sql/INTERVALDS;)V");
		setParameterApiForOracle.put("setTIMESTAMPInternal(ILoracle/sql/TIMESTAMP;)V");
		setParameterApiForOracle.put("setTIMESTAMPTZInternal(ILoracle/sql/TIMESTAMPTZ;)V");
		setParameterApiForOracle.put("setTIMESTAMPLTZ(ILoracle/sql/TIMESTAMPLTZ;)V");

		setParameterApiForOracle.put("setORADataInternal(ILoracle/sql/ORAData;)V");
		setParameterApiForOracle.put("setRefTypeInternal(ILoracle/sql/REF;)V");
		setParameterApiForOracle.put("setREFInternal(ILoracle/sql/REF;)V");
		setParameterApiForOracle.put("setOracleObjectInternal(ILoracle/sql/Datum;)V");

		// The descriptor (IILjava/lang/String;)V means two int arguments followed by a String, not
		// an index plus a single value.
		setParameterApiForOracle.put("setNullInternal(IILjava/lang/String;)V");
		setParameterApiForOracle.put("setByteInternal(IB)V");
		setParameterApiForOracle.put("setBooleanInternal(IZ)V");

		setParameterApiForOracle.put("setShortInternal(IS)V");
		setParameterApiForOracle.put("setIntInternal(II)V");
		setParameterApiForOracle.put("setFloatInternal(IF)V");
		setParameterApiForOracle.put("setLongInternal(IJ)V");
		setParameterApiForOracle.put("setDoubleInternal(ID)V");

		setParameterApiForOracle.put("setBigDecimalInternal(ILjava/math/BigDecimal;)V");
		setParameterApiForOracle.put("setBlobInternal(ILjava/sql/Blob;)V");
		setParameterApiForOracle.put("setClobInternal(ILjava/sql/Clob;)V");

		setParameterApiForOracle.put("setObjectInternal(ILjava/lang/Object;)V");
		setParameterApiForOracle.put("setStringInternal(ILjava/lang/String;)V");

		setParameterApiForOracle.put("setDateInternal(ILjava/sql/Date;)V");
		setParameterApiForOracle.put("setTimeInternal(ILjava/sql/Time;)V");
		setParameterApiForOracle.put("setTimestampInternal(ILjava/sql/Timestamp;)V");
		setParameterApiForOracle.put("setURLInternal(ILjava/net/URL;)V");
	}

	/**
	 * All five built-in names lie under oracle.jdbc.driver, the prefix set in the constructor; two
	 * of them are result-set classes.
	 */
	private void registerReservedOracleClasses() {
		statementClasses.put("oracle.jdbc.driver.OracleStatement");
		preparedStatementClasses.put("oracle.jdbc.driver.OraclePreparedStatement");
		callableStatementClasses.put("oracle.jdbc.driver.OracleCallableStatement");
		resultSetClasses.put("oracle.jdbc.driver.OracleResultSetImpl");
		resultSetClasses.put("oracle.jdbc.driver.InsensitiveScrollableResultSet");
	}
}
