/*
 * Profiles JDBC work on the thread's ActiveObject: prepare records the SQL text for a statement,
 * start builds a PiSql profile and pushes it, end measures elapsed and CPU time and pops it, and
 * the result-set hooks count fetched rows and add PiSqlFetch profiles. The methods share state
 * through ao.jdbc and ao.activeServiceStatusCode, so start must come before end on the same
 * thread, and initializeStatusForSql clears the per-statement fields after each execution.
 * Statement and result-set leak check objects are created on open, closed on close, and reported
 * as errors when found unclosed. Optional auto-close helpers close JDBC objects when strict config
 * enables them.
 */
package aries.runtime.tracer.impl;

import aries.base.ClassFileVersion;
import aries.base.ErrorSender;
import aries.base.JavaVersion;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileSQLStatement;
import aries.base.profile.ProfileTopology;
import aries.base.sql.ConnectionObject;
import aries.base.sql.ConnectionTrace;
import aries.base.sql.JdbcResultSet;
import aries.base.sql.JdbcSqlParam;
import aries.base.sql.LeakCheckObject;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiDBMessage;
import aries.lang.profile.PiSql;
import aries.lang.profile.PiSqlFetch;
import aries.lang.profile.PiTopology;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.recorder.db.ConnectionCounter;
import aries.runtime.recorder.error.ObjectErrors;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.runtime.tracer.sql.SQL;
import aries.runtime.tracer.sql.SQLParser;
import aries.runtime.util.RuntimeConstants;
import aries.util.HashUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProfileSQLStatementImpl extends ProfileSQLSuper implements IProfileSQLStatement {

	/**
	 * Per statement class cache of the reflective "_j5_jf_param_" field, so setField resolves it
	 * once per class; the map is shared by every thread calling prepare.
	 */
	private final ConcurrentMap<Class<?>, Field> prepareSqlField = new ConcurrentHashMap<Class<?>, Field>();
	private static final String DB2_START_PACKAGE = "com.ibm.db2.jcc";
	/**
	 * Time of the last unknown-SQL log; together with UNKNOWN_SQL_LOGGING_STATUS it limits
	 * debugUnknownSql to one log burst per 86,400,000 ms after the first.
	 */
	private volatile long lastLoggingTime = System.currentTimeMillis();
	private final AtomicBoolean UNKNOWN_SQL_LOGGING_STATUS = new AtomicBoolean(false);
	/**
	 * Starts true and turns false for good after the first failure in setField; from then on
	 * prepare keeps the SQL in ao.jdbc.pstmt instead of a holder object on the statement.
	 */
	private boolean isSqlHolder = true;
	private final SherpaConnector sherpaConnector;
	private final LoupeonOracleConnector loupeonConnector;
	private final LoupeonDb2Connector loupeonDb2Connector;

	/**
	 * Any connector may be null; each is used only when it is non-null and its config flag is on.
	 */
	public ProfileSQLStatementImpl(SherpaConnector sherpaConnector, LoupeonOracleConnector loupeonConnector,
								   LoupeonDb2Connector loupeonDb2Connector) {
		this.sherpaConnector = sherpaConnector;
		this.loupeonConnector = loupeonConnector;
		this.loupeonDb2Connector = loupeonDb2Connector;
	}

	/**
	 * Stores sql in the holder object attached to a statement; does nothing when no holder was
	 * attached.
	 */
	public void setSql(Object target, Object sqlHolder, String sql) {
		if (sqlHolder != null)
			((JdbcSqlParam)sqlHolder).setSql(sql);
	}

	/**
	 * Records the statement kind in the thread's outgoing SQL topology entry, if the thread has an
	 * active object.
	 */
	public void setKind(byte kind) {
		if (isIgnoreJdbcTrace()) return;
		ActiveObject ao = activeObjectMeter.getOrNull();
		if (ao != null) {
			ProfileTopology.put(ao.thread, IncomingOutgoing.SQLOUTGOING, kind);
		}
	}

	/**
	 * Returns null, so callers skip profiling, when there is no active object, tracing is off for
	 * it, or status code 54 is set; beforeStart sets 54 and end replaces it with 55.
	 */
	private ActiveObject getActiveObjectAndCheckStatus() {
		ActiveObject ao = activeObjectMeter.getOrNull();
		if (ao == null) return null;

		if (ao.activeTraceOff) return null;
		// already inside a SQL call
		if (ao.activeServiceStatusCode == 54) return null;

		return ao;
	}

	/**
	 * Asks the driver's nativeSQL to translate the marker "ARIES_CONNECTION_HASHCODE" and uses the
	 * reply to look up the tracked ConnectionObject in ConnectionTrace.
	 */
	private ConnectionObject getConnectionObjectOrNull(Object stmt) {
		Connection connection = null;
		try {
			connection = ((Statement)stmt).getConnection();
			if (connection == null) {
				return null;
		 	}
			String hashCodeString = connection.nativeSQL("ARIES_CONNECTION_HASHCODE");

			// A null reply (hash 0) or a reply whose hashCode equals
			// RuntimeConstants.ARIES_CONNECTION_HASHCODE falls back to connection.hashCode(); any
			// other reply is parsed as the integer key, and a non-numeric reply ends in the
			// generic catch with null.
			int connectionHashCode = hashCodeString == null ? 0 : hashCodeString.hashCode();
			if (connectionHashCode == 0 || connectionHashCode == RuntimeConstants.ARIES_CONNECTION_HASHCODE)
				return (ConnectionObject) ConnectionTrace.get(connection.hashCode());

			return (ConnectionObject) ConnectionTrace.get(Integer.parseInt(hashCodeString));
		} catch (UnsupportedOperationException e) {
			Logger.info("B010", String.format("%s(%s):%s", "ARIES_CONNECTION_HASHCODE", connection != null
					? connection.getClass() : stmt.getClass(), e.toString()));
			ConnectionTrace.setEnabled(false);
		} catch (Exception e) {
			Logger.debug("B010", e);
		}
		return null;
	}

	/**
	 * Fills the data source name and database session id from the tracked connection; when none is
	 * found, only the driver class name is converted into runningConnectionName.
	 */
	private void setConnectionName(Object stmt, ActiveObject ao) {
		if (!ConnectionTrace.enabled() || !(stmt instanceof Statement))
			return;
		
		ConnectionObject connection = getConnectionObjectOrNull(stmt);
		if (connection != null) {
			ao.jdbc.runningDataSourceName = connection.dbName;
			ao.jdbc.dbSessionId = connection.dbSessionId;
		} else {
			tryToSetRunningConnectionName(stmt, ao);
		}
	}

	private void tryToSetRunningConnectionName(Object stmt, ActiveObject ao) {
		try {
			Connection connection = ((Statement)stmt).getConnection();
			if (connection != null)
				ao.jdbc.runningConnectionName = ConnectionCounter.convertClassNameToDatabaseName(connection.getClass().getName());

		} catch (Exception e) {
			Logger.debug("B010", e);
		}
	}

	/**
	 * With a holder, SQL and bound parameters come from it; otherwise from ao.jdbc.pstmt, filled
	 * by prepare once isSqlHolder is false; with neither, sql stays null and afterStart records it
	 * as unknown.
	 */
	private String getSql(PiSql profile, Object sqlHolder, ActiveObject ao){
		String sql = null;
		if (sqlHolder != null) {
			sql = ((JdbcSqlParam) sqlHolder).getSql();
			profile.boundParameters = ((JdbcSqlParam) sqlHolder).getBoundParameter();
		} else if (ao.jdbc.pstmt != null){
			sql = ao.jdbc.pstmt.getSql();
			profile.boundParameters = ao.jdbc.pstmt.getBoundParameter();
		}
		return sql;
	}

	/**
	 * Returns the PiSql that end must receive as state, or null when tracing is skipped or the SQL
	 * is ignored; end does nothing for a null state.
	 */
	private Object start0(Object stmt, byte kind, String sql, Object sqlHolder, boolean useBoundParameter) {
		if (isIgnoreJdbcTrace()) return null;
		ActiveObject ao = getActiveObjectAndCheckStatus();
		if (ao == null) return null;

		PiSql profile = null;
		try {
			profile = beforeStart(stmt, kind, ao);

			// Only the holder-based overload reads the SQL and bound parameters here; the String
			// overload passes its sql as given.
			if(useBoundParameter){
				sql = getSql(profile, sqlHolder, ao);
			}

			return afterStart(stmt, ao, profile, sql, useBoundParameter);
		} catch (Throwable e) {
			whenOccurThrowable(ao, profile, e);
			return profile;
		}
	}

	public Object start(Object stmt, byte kind, Object sqlHolder) {
		return start0(stmt, kind, null, sqlHolder, true);
	}

	public Object start(Object stmt, byte kind, String sql) {
		return start0(stmt, kind, sql, null, false);
	}

	private void whenOccurThrowable(ActiveObject ao, PiSql profile, Throwable t) {
		if (ao != null && profile != null) ao.pushProfile(profile);
		ActiveObjectErrorRaiser.whenOccurThrowable(t);
	}

	/**
	 * Builds the profile with start time and CPU relative to the active object's start, optionally
	 * lets sherpaConnector fill the guid and sequence fields, then resolves the connection name
	 * and sets status 54.
	 */
	private PiSql beforeStart(Object stmt, byte kind, ActiveObject ao) {
		PiSql profile = new PiSql(ProfileUtil.calculateStartTime(ao.startTime), ProfileUtil.calculateProfileDBCpuTime(ao.startCpu), kind);
		if (ConfigCache.getBoolean("enable_sherpa_oracle") && sherpaConnector != null) {
			sherpaConnector.invoke(stmt, ao, ConfigCache.getBoolean("_use_module_for_sherpa"));
			
			profile.guidOrNull = ao.jdbc.guidOrNull;
			profile.sherpaOracleSequence = ao.jdbc.runningSherpaOracleSequence;
			profile.sherpaOracleInstanceName = ao.jdbc.runningSherpaOracleInstanceName;
		}

		// Connection names are looked up here only when the JVM is older than Java 8.
		if (JavaVersion.isLessThan(ClassFileVersion.JAVA_V8)) {
			setConnectionName(stmt, ao);
		}
		// The name is hashed and registered in AgentText so the profile carries only the hash.
		setDataSourceOrConnectionName(ao, profile);

		profile.dbSessionId = ao.jdbc.dbSessionId;

		ProfileTopology.put(ao.thread, IncomingOutgoing.SQLOUTGOING, (byte) 21);
		ao.activeServiceStatusCode = 54;
		return profile;
	}

	private void setDataSourceOrConnectionName(ActiveObject ao, PiSql profile) {
		String dataSourceOrConnectionName = getDataSourceOrConnectionName(ao);
		profile.dataSourceOrConnectionNameHashOrN1 = HashUtil.hash(dataSourceOrConnectionName);
		AgentText.addDBConnectionNameIfAbsent(profile.dataSourceOrConnectionNameHashOrN1, dataSourceOrConnectionName);
	}

	/**
	 * The data source name wins when non-empty; both names are reset to empty strings by
	 * initializeStatusForSql.
	 */
	private String getDataSourceOrConnectionName(ActiveObject ao) {
		if (ao.jdbc.runningDataSourceName.length() > 0) {
			return ao.jdbc.runningDataSourceName;
		} 
		
		return ao.jdbc.runningConnectionName;
	}

	/**
	 * Stores the hash on ao.jdbc even when ignoring, so rsOpen and endFetch see the ignored hash
	 * and skip result-set tracking for that statement.
	 */
	private boolean ignoreSql(ActiveObject ao, int sqlHash) {
		if (StrictAssociateConfigValue.ignoreProfileSql(sqlHash)) {
			ao.jdbc.sqlHash = sqlHash;
			return true;
		}
		return false;
	}

	/**
	 * Acts only when the parsed SQL hash changes: if the previous SQL ran more than
	 * repeat_sql_summary_count times, one summary line is added, then the counters restart.
	 * Example with a limit of 3: five runs of query A followed by query B add "REPEAT_SQL : total
	 * count = 5, ..." tagged with A's hash.
	 */
	private void enableRepeatSqlSummary(ActiveObject ao, int key) {
		if (ConfigCache.getBoolean("enable_repeat_sql_summary")) {
			if (ao.jdbc.beforeSqlHash != key) {
				if (ao.jdbc.repeatSqlCount > ConfigCache.getInt("repeat_sql_summary_count")) {
					ProfileUtil.addProfile("REPEAT_SQL : total count = " + ao.jdbc.repeatSqlCount +
							", total time = " + ao.jdbc.repeatSqlTime + " (" + ao.jdbc.beforeSqlHash + ")");
				}
				ao.jdbc.beforeSqlHash = key;
				ao.jdbc.repeatSqlCount = 0;
				ao.jdbc.repeatSqlTime = 0;
			}
		}
	}

	/**
	 * Hashes and parses the SQL, applies ignore rules, registers the parsed text, copies
	 * parameters into ao.jdbc, pushes the profile and lets the optional connectors fill guid
	 * fields.
	 */
	private PiSql afterStart(Object stmt, ActiveObject ao, PiSql profile, String sql, boolean useBoundParameter) {
		profile.key = HashUtil.hash(sql);
		// A null SQL is kept under its hash with the text "Unknown SQL", so the profile still has
		// a readable key.
		if(sql == null) {
			if (ignoreSql(ao, profile.key)) {
				return null;
			}
			ao.jdbc.sql = "Unknown SQL";
			AgentText.addSql(profile.key, ao.jdbc.sql);
			debugUnknownSql(profile.key == -1, useBoundParameter, null);
		} else {
			SQL sqlObject = SQLParser.parse(profile.key, encoding(sql));
			// The ignore list is checked against both the raw hash and the parsed hash, so either
			// can be listed.
			if (ignoreSql(ao, sqlObject.hash) || ignoreSql(ao, sqlObject.parsedSqlHash)) {
				return null;
			}
			enableRepeatSqlSummary(ao, sqlObject.parsedSqlHash);
			// From here the key is the parsed SQL hash, the same key used by the repeat summary
			// and by AgentText.
			profile.key = sqlObject.parsedSqlHash;

			AgentText.addSql(profile.key, sqlObject.parsedSql);
			profile.inlineParameters = sqlObject.getInlineParameter();

			// Optionally re-indexes bound parameters by the colon keys found in the parsed SQL
			// before adjusting them.
			if(ConfigCache.getBoolean("enable_parse_sql_with_key")){
				profile.boundParameters = SQLParser.setBoundParameterIndexByColonKey(sqlObject.parsedSql, profile.boundParameters);
			}
			sqlObject.adjustBoundParameter(profile.boundParameters);
			ao.jdbc.sql = sqlObject.parsedSql;
			debugUnknownSql(profile.key == -1, useBoundParameter, sqlObject.parsedSql);
		}

		// A key of -1 is treated as an error SQL: after logging, the topology entry and
		// per-statement state are cleared and nothing is profiled.
		if (profile.key == -1) {
			ProfileTopology.remove(ao.thread.getId(), IncomingOutgoing.SQLOUTGOING);
			initializeStatusForSql(ao);
			return null;
		}

		ao.jdbc.sqlHash = profile.key;
		ao.jdbc.sqlStartTime = profile.stime;
		collectSqlInlineParameter(ao, profile);
		collectSqlBoundParameter(ao, profile);
		ao.sqlOutgoingType = IncomingOutgoing.SQLOUTGOING;
		enableDB2AdditionalTrace(stmt, ao);
		enableDB2ForExem(stmt, ao);

		// While a SQL repeats, only the first run is pushed; later runs see repeatSqlCount above
		// 0, and end matches this by popping only when the count is 1.
		if (ao.jdbc.repeatSqlCount == 0) {
			ao.pushProfile(profile);
		}

		// The connectors run after pushProfile and receive profile.idx; their results overwrite
		// any guid fields copied in beforeStart.
		if (ConfigCache.getBoolean("enable_loupeon_oracle") && loupeonConnector != null) {
			loupeonConnector.invoke(stmt, ao, profile.idx);
			
			profile.guidOrNull = ao.jdbc.guidOrNull;
			profile.sherpaOracleSequence = ao.jdbc.runningSherpaOracleSequence;
			profile.sherpaOracleInstanceName = ao.jdbc.runningSherpaOracleInstanceName;
		}

		if (ConfigCache.getBoolean("enable_loupeon_db2") && loupeonDb2Connector != null) {
			loupeonDb2Connector.invoke(stmt, ao, profile.idx);

			profile.guidOrNull = ao.jdbc.guidOrNull;
			profile.sherpaOracleSequence = ao.jdbc.runningSherpaOracleSequence;
			profile.sherpaOracleInstanceName = ao.jdbc.runningSherpaOracleInstanceName;
		}
		return profile;
	}

	/**
	 * When collection is off, the profile gets an empty array rather than null;
	 * collectSqlBoundParameter keeps the same rule for bound parameters.
	 */
	private void collectSqlInlineParameter(final ActiveObject ao, final PiSql profile) {
		if (ConfigCache.getBoolean("collect_sql_inline_parameter")) {
			ao.jdbc.inlineParameters = profile.inlineParameters;
		} else {
			profile.inlineParameters = new InlineParameter[0];
		}
	}

	private void collectSqlBoundParameter(final ActiveObject ao, final PiSql profile) {
		if (ConfigCache.getBoolean("collect_sql_bound_parameter")) {
			ao.jdbc.boundParameters = profile.boundParameters;
		} else {
			profile.boundParameters = new BoundParameter[0];
		}
	}

	/**
	 * For any configured encoding other than UTF-8, the text is encoded with it and decoded back
	 * with the platform default charset; an unsupported name is logged and the SQL is returned
	 * unchanged.
	 */
	private String encoding(String sql) {
		if(sql != null && !"UTF-8".equals(ConfigCache.getValue("sql_query_encoding"))) {
			try {
				return new String(sql.getBytes(ConfigCache.getValue("sql_query_encoding")));
			} catch (UnsupportedEncodingException e) {
				Logger.info("I001", e.getMessage());
				return sql;
			}
		}
		return sql;
	}

	/**
	 * Logs the first error SQL, then at most one more per day: with the flag set, a call is
	 * skipped while now is below lastLoggingTime + 86,400,000. Example: after a log at 1,000 ms, a
	 * call at 5,000 ms is skipped and one at 86,401,000 ms logs again.
	 */
	private void debugUnknownSql(boolean isErrorSql, boolean useBoundParameter, String parsedSql) {
		if(!isErrorSql) return;

		final long now = System.currentTimeMillis();
		final long nextLoggingTime = lastLoggingTime + 86400000L;
		if(UNKNOWN_SQL_LOGGING_STATUS.get() && now < nextLoggingTime) return;

		Logger.info("I040", "use bound parameter : " + useBoundParameter);
		Logger.info("I040", parsedSql == null ? "Unknown SQL" : "Parsed SQL = " + parsedSql );
		Logger.info("I040", ThreadStack.getStackTraceToString(Thread.currentThread(), 8));
		UNKNOWN_SQL_LOGGING_STATUS.set(true);
		lastLoggingTime = now;
	}

	/**
	 * Runs only when enabled and the statement class lies under DB2_START_PACKAGE; any exception
	 * is logged so start continues.
	 */
	private void enableDB2AdditionalTrace(Object stmt, ActiveObject ao) {
		try {
			if (!ConfigCache.getBoolean("enable_db2_additional_trace")) return;
			if (!stmt.getClass().getName().startsWith(DB2_START_PACKAGE)) return;
			DB2Trace.setInfo((Statement)stmt, ao);
		} catch (Exception e) {
			Logger.info("B010", e);
		}
	}

	private void enableDB2ForExem(Object stmt, ActiveObject ao) {
		try {
			if (!ConfigCache.getBoolean("enable_db2_for_exem")) return;
			if (!stmt.getClass().getName().startsWith(DB2_START_PACKAGE)) return;
			ExemDB2Trace.setInfo((Statement)stmt, ao);
		} catch (Exception e) {
			Logger.info("B010", e);
		}
	}

	/**
	 * Passes -1 as session id, which keeps the session id already stored on the profile.
	 */
	public void end(Object state, Throwable t) {
		end(state, -1L, t);
	}

	/**
	 * Measures the profile passed back from start, hands t to ActiveObjectErrorRaiser with code
	 * 1020, adds to the SQL totals and clears per-statement state; the finally block pops the
	 * profile and removes the topology entry even when these steps throw.
	 */
	public void end(Object state, long dbSessionId, Throwable t) {
		if (state == null) return;

		ActiveObject ao = activeObjectMeter.getOrNull();
		if (ao == null) return;

		PiSql profile = null;
		try {
			ao.activeServiceStatusCode = 55;
			profile = measureProfileOrNull(ao, state, dbSessionId, t);
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(ao, t, (short) 1020, catchExceptionOrNull(t), ConfigCache.getBoolean("enable_sql_exception_event"));

			ao.jdbc.sqlCount++;
			ao.jdbc.sqlTime += profile != null ? profile.time : 0;

			if (ConfigCache.getBoolean("enable_repeat_sql_summary")) {
				ao.jdbc.repeatSqlCount++;
				ao.jdbc.repeatSqlTime += profile != null ? profile.time : 0;
			}

			initializeStatusForSql(ao);
		} catch (Exception e) {
			ao.activeServiceStatusCode = 55;
			initializeStatusForSql(ao);
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
		} finally {
			validateMinimumSqlTimeToCollectParameter(profile);
			// With repeat summary on, only the run whose count just became 1 pops, matching
			// afterStart, which pushed only that run.
			if (!ConfigCache.getBoolean("enable_repeat_sql_summary") || ao.jdbc.repeatSqlCount == 1) {
				ao.popProfile(profile, isMinimumSqlTimeToCollect(profile));
			}
			ProfileTopology.remove(ao.thread.getId(), IncomingOutgoing.SQLOUTGOING);
		}
	}

	/**
	 * Parameters are dropped from fast statements: with min_sql_time_to_collect_parameter at 100
	 * and a run of 40, both arrays become empty; a setting of 0 or less keeps them.
	 */
	private void validateMinimumSqlTimeToCollectParameter(PiSql profile) {
		if (ConfigCache.getInt("min_sql_time_to_collect_parameter") > 0
				&& ConfigCache.getInt("min_sql_time_to_collect_parameter") > profile.time) {
			profile.inlineParameters = new InlineParameter[0];
			profile.boundParameters = new BoundParameter[0];
		}
	}

	/**
	 * Time and CPU are differences between the current offsets from the active object's start and
	 * those stored at start; a negative time is logged and clamped to 0. A state that is not a
	 * PiSql yields null.
	 */
	private PiSql measureProfileOrNull(ActiveObject ao, Object state, long dbSessionId, Throwable t) {
		if ((state instanceof PiSql)) {
			PiSql profile = (PiSql)state;
			profile.time = ProfileUtil.calculateStartTime(ao.startTime) - profile.stime;
			profile.cpu  = ProfileUtil.calculateProfileDBCpuTime(ao.startCpu) - profile.scpu;
			profile.errTextKey = t != null ? 1 : 0;
			profile.outgoingRemoteCallInfo = setOutgoingRemoteCallInfo(ao.thread.getId());
			profile.dbSessionId = dbSessionId > -1L ? dbSessionId : profile.dbSessionId;
			if(profile.time < 0) {
				Logger.info("I001", "SQL Key = " + profile.key + ", time = " + profile.time + ", stime = " + profile.stime, ConfigCache.getInt("logging_output_period"));
				profile.time = 0;
			}
			return profile;
		}
		return null;
	}

	private OutgoingRemoteCallInfoStatus setOutgoingRemoteCallInfo(long threadId) {
		PiTopology topology = (PiTopology)ProfileTopology.get(threadId, IncomingOutgoing.SQLOUTGOING);
		if (topology != null && topology.incomingOutgoing == IncomingOutgoing.SQLOUTGOING && topology.remoteAddress != null) {
			return OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall(topology.kind, new IpPort(topology.remoteAddress, topology.remotePort));
		} else if (topology != null && (topology.kind > 20 && topology.kind < 31)) {
			return OutgoingRemoteCallInfoStatus.createRemoteIpPortCapturingCall(topology.kind, new IpPort("0.0.0.0", 0));
		}
		return null;
	}

	/**
	 * Any failure in the adapter is logged and yields null, so this call never throws into end or
	 * rsNext.
	 */
	private String catchExceptionOrNull(Throwable t) {
		try {
			return ProfileAdapter.getMethod().catchException(t);
		} catch(Throwable thx) {
			Logger.info("B009", thx, 10);
			return null;
		}
	}

	/**
	 * Resets the per-statement fields of ao.jdbc; counters such as sqlCount, repeatSqlCount and
	 * fetchCount are left untouched.
	 */
	private void initializeStatusForSql(final ActiveObject ao) {
		ao.jdbc.dbSessionId = -1L;
		ao.jdbc.sqlHash = 0;
		ao.jdbc.sql = null;
		ao.jdbc.inlineParameters = null;
		ao.jdbc.boundParameters = null;
		ao.sqlOutgoingType = IncomingOutgoing.NONE;
		ao.jdbc.runningDataSourceName = "";
		ao.jdbc.runningConnectionName = "";
		ao.jdbc.runningSherpaOracleSequence = -1;
		ao.jdbc.runningSherpaOracleInstanceName = "";
		ao.jdbc.guidOrNull = null;
	}

	/**
	 * Both public prepare overloads do nothing for a null source: the first takes the SQL text,
	 * the second reads it reflectively from field sqlField of bindParaObject.
	 */
	public void prepare(Object stmt, Object param, String sql) {
		if (sql != null)
			prepare(stmt, param, sql, null, null);
	}

	public void prepare(Object stmt, Object param, Object bindParaObject, String sqlField) {
		if (bindParaObject != null)
			prepare(stmt, param, null, bindParaObject, sqlField);
	}

	/**
	 * A holder is installed only when param is null; once setField has failed, the SQL goes to a
	 * fresh JdbcSqlParam on ao.jdbc.pstmt, which getSql reads at start.
	 */
	private void prepare(Object stmt, Object param, String sql, Object bindParaObject, String sqlField) {
		if (isIgnoreJdbcTrace()) return;
		if(isSqlHolder && param == null) {
			setField(stmt, sql, bindParaObject, sqlField);
		}

		if (!isSqlHolder) {
			ActiveObject ao = activeObjectMeter.getOrNull();
			if (ao == null) return;
			ao.jdbc.pstmt = new JdbcSqlParam(ConfigCache.getInt("max_size_to_parameter"));
			ao.jdbc.pstmt.setSql(bindParaObject==null ? sql : getSql(bindParaObject, sqlField));
		}
	}

	/**
	 * Resolves the public "_j5_jf_param_" field of the statement class (cached per class), stores
	 * a new JdbcSqlParam sized by max_size_to_parameter into it, then sets its SQL; any failure
	 * switches this instance to the ao.jdbc.pstmt path for good.
	 */
	private void setField(Object stmt, String sql, Object bindParaObject, String sqlField) {
		try {
			Class<?> clazz = stmt.getClass();
			Field field = prepareSqlField.get(clazz);
			if (field == null) {
				field = clazz.getField("_j5_jf_param_");
				field.setAccessible(true);
				prepareSqlField.put(clazz, field);
			}

			JdbcSqlParam sqlString = new JdbcSqlParam(ConfigCache.getInt("max_size_to_parameter"));
			field.set(stmt, sqlString);
			sqlString.setSql(bindParaObject==null ? sql : getSql(bindParaObject, sqlField));
		} catch (Throwable t) {
			isSqlHolder = false;
		}
	}

	/**
	 * Looks up sqlField on the object's class, then on its direct superclass; if both fail, the
	 * first exception's text is returned in place of the SQL.
	 */
	private String getSql(Object bindParaObject, String sqlField) {
		if (bindParaObject == null)
			return null;

		Field field = null;
		Class<?> clazz = bindParaObject.getClass();
		try {
			field = clazz.getDeclaredField(sqlField);
			field.setAccessible(true);
			return (String)field.get(bindParaObject);
		} catch (Throwable t) {
			try {
				field = clazz.getSuperclass().getDeclaredField(sqlField);
				field.setAccessible(true);
				return (String)field.get(bindParaObject);
			} catch (Exception e) {
				return t.toString();
			}
		}
	}

	/**
	 * Returns early when leakTrace is non-null, and for result sets of ignored SQL; otherwise sets
	 * status 56 and attaches tracking data.
	 */
	public void rsOpen(Object target, Object leakTrace) {
		if (isIgnoreJdbcTrace()) return;

		if (leakTrace != null) {
			return;
		}

		ActiveObject ao = activeObjectMeter.getOrNull();
		if (ao == null) return;

		if (StrictAssociateConfigValue.ignoreProfileSql(ao.jdbc.sqlHash))
			return;

		ao.activeServiceStatusCode = 56;
		setLeakCheckObjectForResultSet(ao, target);
	}

	/**
	 * Tags the result set with a JdbcResultSet bound to the transaction id, stored through its
	 * "_j5_jf_rs_" field; the leak check object, with the SQL hash and optional full stack, is
	 * attached only when result-set leak tracing is on.
	 */
	private void setLeakCheckObjectForResultSet(final ActiveObject ao, Object target) {
		try {
			JdbcResultSet result = new JdbcResultSet(ao.txid);
			Class<?> clazz = target.getClass();
			Field field = putIfAbsentOrNull(clazz, "_j5_jf_rs_");
			if (field != null) field.set(target, result);
			if (!ConfigCache.getBoolean("enable_resultset_leak_trace")) return;

			result.leak = new LeakCheckObject((short) 1006);
			result.leak.className = target.getClass().getName();
			result.leak.txid = ao.txid;
			result.leak.serviceHash = ao.serviceHash;
			result.leak.sqlHash = ao.jdbc.sqlHash;
			if (ConfigCache.getBoolean("enable_resultset_fullstack_trace")) {
				result.leak.keepThreadStack();
			}
		} catch(Exception e) {
			Logger.info("B010", e);
		}	
	}

	public void rsClose(Object target, Object jdbcResultSet) {
		if (isIgnoreJdbcTrace()) return;
		endFetch(jdbcResultSet);
	}

	/**
	 * Closing records the final fetch only when isNowStop reports true, then closes any leak check
	 * object.
	 */
	private void endFetch(Object target) {
		if (!(target instanceof JdbcResultSet)) return;
		JdbcResultSet result = (JdbcResultSet)target;
		if (result.isNowStop()) {
			endFetch(result, true);
		}
		if (result.leak != null) {
			result.leak.close();
		}
	}

	/**
	 * Skips results from another transaction, of ignored SQL, or of repeated runs after the first,
	 * matching the profiles that were never pushed.
	 */
	private void endFetch(JdbcResultSet result, boolean isClose) {
		ActiveObject ao = activeObjectMeter.getOrNull();
		if (result == null || ao == null) return;
		if (result.getTxid() != ao.txid) return;
		if (StrictAssociateConfigValue.ignoreProfileSql(ao.jdbc.sqlHash)) return;

		if (ao.jdbc.repeatSqlCount > 1) return;

		PiSqlFetch profileFetch = createProfileSQLFetch(ao, result);

		ao.jdbc.fetchCount += profileFetch.count;
		collectSqlFetchTime(ao, profileFetch);

		// On close a zero-row fetch adds no profile and sets status 58; when rsNext returns false
		// the fetch is always added and the status becomes 57.
		if (isClose) {
			if (profileFetch.count > 0) {
				ao.addProfile(profileFetch, isMinimumSqlFetchTimeToCollect(profileFetch));
			}
			ao.activeServiceStatusCode = 58;
		} else {
			ao.addProfile(profileFetch, isMinimumSqlFetchTimeToCollect(profileFetch));
			ao.activeServiceStatusCode = 57;
		}

		// Exceeding sql_fetch_warning_count adds a profile error with code 1013, e.g. 10,001 rows
		// against a setting of 10,000.
		if (profileFetch.count > ConfigCache.getInt("sql_fetch_warning_count")) {
			ActiveObjectErrorRaiser.addProfileError(ao, "setting warning count : " + ConfigCache.getInt("sql_fetch_warning_count") + ", current count : " + profileFetch.count, (short) 1013);
		}
	}

	/**
	 * Fetch time comes from result.stop() only when collect_sql_fetch_time is on; otherwise it is
	 * 0.
	 */
	private PiSqlFetch createProfileSQLFetch(final ActiveObject ao, final JdbcResultSet result) {
		return new PiSqlFetch(ProfileUtil.calculateStartTime(ao.startTime), ProfileUtil.calculateProfileDBCpuTime(ao.startCpu), ConfigCache.getBoolean("collect_sql_fetch_time") ? result.stop() : 0, result.getCount());
	}

	/**
	 * A fetch with no rows has its time zeroed and adds nothing to ao.jdbc.fetchTime.
	 */
	private void collectSqlFetchTime(ActiveObject ao, PiSqlFetch profileFetch) {
		if (ConfigCache.getBoolean("collect_sql_fetch_time")) {
			if (profileFetch.count > 0) {
				ao.jdbc.fetchTime += profileFetch.time;
			} else {
				profileFetch.time = 0;
			}
		}
	}

	/**
	 * Wraps ResultSet.next so a driver SQLException is reported through the active object before
	 * being rethrown unchanged.
	 */
	public boolean rsNext(ResultSet rs) throws SQLException {
		try {
			boolean result = rs.next();
			return result;
		} catch(SQLException se) {
			ActiveObject ao = activeObjectMeter.getOrNull();
			if (ao == null) throw se;

			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(ao, se, (short) 1020, catchExceptionOrNull(se), ConfigCache.getBoolean("enable_sql_exception_event"));
			throw se;
		}
	}

	/**
	 * Counts each row while hasNext is true; a false result records the fetch when isNowStop
	 * reports true. The driver's result is always returned as is.
	 */
	public boolean rsNext(boolean hasNext, Object target, Object jdbcResultSet) {
		if (isIgnoreJdbcTrace()) return hasNext;

		if (jdbcResultSet == null) return hasNext;

		if (hasNext) {
			((JdbcResultSet)jdbcResultSet).inc();
		} else {
			JdbcResultSet result = (JdbcResultSet)jdbcResultSet;
			if (result.isNowStop()) {
				endFetch(result, false);
			}
		}
		return hasNext;
	}

	/**
	 * Creates a statement leak check object with code 1005 only when statement leak tracing is on
	 * and leakTrace is null, and keeps the full stack when configured.
	 */
	public void stmtOpen(Object stmt, Object leakTrace) {
		if (isIgnoreJdbcTrace()) return;

		if (leakTrace != null || !ConfigCache.getBoolean("enable_statement_leak_trace")) {
			return;
		}

		ActiveObject ao = activeObjectMeter.getOrNull();
		if (ao == null) return;
		ao.activeServiceStatusCode = 52;

		try {
			final LeakCheckObject statement = createLeakCheckObjectOrNull(stmt, (short) 1005, ao);
			if (statement != null && ConfigCache.getBoolean("enable_statement_fullstack_trace"))
				statement.keepThreadStack();
		} catch (Throwable t) {
			Logger.info("B010", t);
		}
	}

	/**
	 * Closes the leak object only while leak tracing is on, then sets status 59 whether or not a
	 * leak object exists.
	 */
	public void stmtClose(Object stmt, Object leakCheckObject) {
		if (isIgnoreJdbcTrace()) return;
		if (leakCheckObject != null && ConfigCache.getBoolean("enable_statement_leak_trace")) {
			((LeakCheckObject)leakCheckObject).close();
		}
		activeObjectMeter.setStatusCode(59);
	}

	public void addLeak(LeakCheckObject leak) {
		ObjectErrors.addLeak(leak);
	}

	/**
	 * Each auto-close helper returns true only when its strict option is on, the object is
	 * non-null and close succeeds; a failing close is logged and returns false.
	 */
	public boolean autoStatementClose(Statement stmt) {
		if (StrictAssociateConfigValue.autoCloseForStatement() && stmt != null) {
			try {
				stmt.close();
				return true;
			} catch (Exception e) {
				Logger.info("B010", e);
			}
		}
		return false;
	}

	public boolean autoPreparedStatementClose(PreparedStatement pstmt) {
		if (StrictAssociateConfigValue.autoCloseForPreparedStatement() && pstmt != null) {
			try {
				pstmt.close();
				return true;
			} catch (Exception e) {
				Logger.info("B010", e);
			}
		}
		return false;
	}

	public boolean autoCallableStatementClose(CallableStatement cs) {
		if (StrictAssociateConfigValue.autoCloseForCallableStatement() && cs != null) {
			try {
				cs.close();
				return true;
			} catch (Exception e) {
				Logger.info("B010", e);
			}
		}
		return false;
	}

	public boolean autoResultSetClose(ResultSet rs) {
		if (StrictAssociateConfigValue.autoCloseForResultSet() && rs != null) {
			try {
				rs.close();
				return true;
			} catch (Exception e) {
				Logger.info("B010", e);
			}
		}
		return false;
	}

	/**
	 * Each check method applies its own strict option; unclosedStatement also requires
	 * checkUnclosedStatement, so prepared and callable statements are reported only when that
	 * option is on as well.
	 */
	public void checkStatementUnclosed(Object leak) {
		if (!StrictAssociateConfigValue.checkUnclosedStatement()) return;
		unclosedStatement(leak);
	}

	public void checkPreparedStatementUnclosed(Object leak) {
		if (!StrictAssociateConfigValue.checkUnclosedPreparedStatement()) return;
		unclosedStatement(leak);
	}

	public void checkCallableStatementUnclosed(Object leak) {
		if (!StrictAssociateConfigValue.checkUnclosedCallableStatement()) return;
		unclosedStatement(leak);
	}

	public void checkResultSetUnclosed(Object jdbcResultSet) {
		if (!StrictAssociateConfigValue.checkUnclosedResultSet()) return;
		if (!(jdbcResultSet instanceof JdbcResultSet)) return;
		unclosedResultSet(jdbcResultSet);
	}

	/**
	 * Queues error 1005 with the statement's transaction and service hash; the text hash is 0
	 * unless the full stack was kept, in which case the stack text is registered under its hash.
	 * The leak object is closed after queuing.
	 */
	private void unclosedStatement(Object leakTrace) {
		if (!StrictAssociateConfigValue.checkUnclosedStatement()) return;
		if (!(leakTrace instanceof LeakCheckObject)) return;
		LeakCheckObject statement = (LeakCheckObject)leakTrace;
		try {
			int errorTextHash = 0;
			if (ConfigCache.getBoolean("enable_statement_fullstack_trace")) {
				String text = ThreadStack.toString(statement.stack);
				errorTextHash = HashUtil.hash(text);
				AgentText.addError(errorTextHash, text);
			}
			ErrorSender.enqueueSending((short) 1005, errorTextHash, statement.txid, statement.serviceHash);
			statement.close();
		} catch (Exception e) {
			Logger.info("B010", e);
		}
	}

	/**
	 * Follows unclosedStatement with code 1006, for result sets that got a leak check object in
	 * rsOpen.
	 */
	private void unclosedResultSet(Object leakTrace) {
		JdbcResultSet result = (JdbcResultSet)leakTrace;
		if (result.leak == null) return;
		try {
			int errorTextHash = 0;
			if (ConfigCache.getBoolean("enable_resultset_fullstack_trace")) {
				String text = ThreadStack.toString(result.leak.stack);
				errorTextHash = HashUtil.hash(text);
				AgentText.addError(errorTextHash, text);
			}
			ErrorSender.enqueueSending((short) 1006, errorTextHash, result.leak.txid, result.leak.serviceHash);
			result.leak.close();
		} catch (Exception e) {
			Logger.info("B010", e);
		}
	}

	/**
	 * A leak object supplies its transaction id and its stack text as the message, with time and
	 * CPU fields of -1; anything else is recorded with no message.
	 */
	public void addProfile(byte kind, Object leakTrace, long dbSessionId) {
		if (leakTrace instanceof LeakCheckObject) {
			LeakCheckObject statement = (LeakCheckObject)leakTrace;
			String stack = null;
			if (statement.stack != null && statement.stack.length > 0) {
				stack = ThreadStack.toString(statement.stack);
			}
			addProfile(kind, -1, -1, -1, statement.txid, stack, dbSessionId);
		} else addProfile(kind, null, dbSessionId);
	}

	public void addProfile(byte kind, String sql, long dbSessionId) {
		addProfile(kind, -1, -1, -1, 0L, sql, dbSessionId);
	}

	/**
	 * Does nothing once the meter reports the active object dead; otherwise stores the session id
	 * on ao.jdbc, any negative value becoming -1, and adds a PiDBMessage timed from the active
	 * object's start.
	 */
	public void addProfile(byte kind, int scpu, int cpu, int time, long txid, String errorMessage, long dbSessionId) {
		if (activeObjectMeter.isDead()) return;

		final ActiveObject ao = activeObjectMeter.getOrNull();	
		ao.jdbc.dbSessionId = dbSessionId > -1L ? dbSessionId : -1L;
		ao.addProfile(new PiDBMessage(kind, ProfileUtil.calculateStartTime(ao.startTime), time, scpu, cpu, txid, errorMessage, dbSessionId));
	}

	/**
	 * Returns the transaction id, or 0 when there is no active object, tracing is off, or status
	 * 54 is set.
	 */
	public long getGuid() {
		ActiveObject ao = getActiveObjectAndCheckStatus();
		if (ao == null) {
			return 0L;
		}
		return ao.txid;
	}
}
