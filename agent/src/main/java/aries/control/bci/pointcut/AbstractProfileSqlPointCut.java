package aries.control.bci.pointcut;

import aries.util.StringSet;

/**
 * JDBC driver point cuts that also record the bound parameters: the setter methods (name and
 * descriptor) whose value is captured.
 */
public abstract class AbstractProfileSqlPointCut extends AbstractSqlPointCut {
	public static final StringSet setParameterApi = new StringSet();
	/** Oracle driver internal setters, registered by the Oracle point cut. */
	public static final StringSet setParameterApiForOracle = new StringSet();

	static {
		String[] setters = { "setNull(II)V", "setBoolean(IZ)V", "setByte(IB)V", "setShort(IS)V", "setInt(II)V",
				"setLong(IJ)V", "setFloat(IF)V", "setDouble(ID)V", "setBigDecimal(ILjava/math/BigDecimal;)V",
				"setString(ILjava/lang/String;)V", "setNString(ILjava/lang/String;)V", "setBytes(I[B)V",
				"setDate(ILjava/sql/Date;)V", "setTime(ILjava/sql/Time;)V", "setTimestamp(ILjava/sql/Timestamp;)V",
				"setObject(ILjava/lang/Object;)V" };
		for (String setter : setters) {
			setParameterApi.put(setter);
		}
	}
}
