/*
 * Profiles MongoDB driver calls and cursor iteration for the transaction on the current thread.
 * start names the call as "MONGODB-<METHOD>(collection: name)", registers that text under its
 * hash, sets status 54 on the transaction and pushes a PiSql. end later times that PiSql, adds the
 * remote address and the trimmed query text, pops it and resets the transaction's JDBC fields. The
 * cursor hooks attach a JdbcResultSet to a cursor when it opens, count rows on next, and report
 * fetches through endFetch when iteration stops or the cursor closes. Reflection lookups are
 * cached in per-class maps and in the single getNamespace field, all shared by every thread.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileMongoDB;
import aries.base.profile.ProfileTopology;
import aries.base.sql.JdbcResultSet;
import aries.base.sql.LeakCheckObject;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiSql;
import aries.lang.profile.PiSqlFetch;
import aries.lang.profile.PiTopology;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.adapter.ProfileAdapter;
import aries.util.HashUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileMongoDBImpl implements IProfileMongoDB {
	private static final String PROFILE_KEYWORD = "MONGODB";
	private final ActiveObjectMeter activeObjectMeter;
	/**
	 * Keyed by the cursor's Class; holds the public field that cursorOpen writes the JdbcResultSet
	 * into.
	 */
	private final Map<Object, Field> leakCkField;
	/**
	 * Keyed by collection class name. The legacy path stores the collection's own getFullName,
	 * while the 3.x path stores getFullName of the namespace object.
	 */
	private final Map<Object, Method> getCollectionNameCache;
	/**
	 * One method for every 3.x collection class, resolved from the first class seen; it is reset
	 * to null when an invoke hits a mismatched class.
	 */
	private Method getNamespace = null;
	/**
	 * Turns true once any cursor other than com.mongodb.DBCursor is opened and is never reset, so
	 * from then on DBCursor hooks are skipped on this instance.
	 */
	private boolean isModernDriver = false;

	public ProfileMongoDBImpl() {
		this.activeObjectMeter = ActiveObjectMeter.getInstance();
		this.leakCkField = new ConcurrentHashMap<Object, Field>();
		this.getCollectionNameCache = new ConcurrentHashMap<Object, Method>();
	}

	/*
	 * IProfilMongoDB
	 */

	public Object start(Object self, String methodName, int methodFullNameHash, String methodFullName, Object parameter) {
		// active object
		ActiveObject activeObject = activeObjectMeter.getOrNull();
		// Returning null makes the matching end call a no-op, because end ignores a null stat.
		if (activeObject == null) {
			return null;
		}

		if (ConfigCache.getBoolean("enable_mongodb_trace") == false) {
			return null;
		}

		// 54 is set below while a traced call is in progress, so a start nested inside it on the
		// same transaction is not profiled twice.
		if (activeObject.activeServiceStatusCode == 54) {
			return null;
		}

		PiSql profileSql = null;
		try {
			// Stays "" when the lookups fail, which gives "(collection: )" in the query text.
			String collectionName = "";
			// CHECK: 레거시 DBCollection 이면 legacy 방식, 아니면 v3.x MongoCollection 방식으로 이름 가져오기
			if ((self.getClass().getName().equals("com.mongodb.DBCollection")
					&& !Modifier.isAbstract(self.getClass().getModifiers()))
					|| self.getClass().getSuperclass().getName().equals("com.mongodb.DBCollection")) {

				// Taken when the class is a concrete com.mongodb.DBCollection or directly extends
				// it; every other class goes to the 3.x lookup.
				collectionName = getCollectionNameMethodAndInvokeLegacy(self);
			} else {
				collectionName = getCollectionNameMethodAndInvoke(self);
			}

			// sql execution type
			// find 관련 method 는 select 로 취급
			byte executeMethod = 12;
			// For example "findOne" gives 11 and "insert" keeps 12.
			if (methodName.startsWith("find")) {
				executeMethod = 11;
			}

			//
			// register outgoing topology
			//
			ProfileTopology.put(activeObject.thread, IncomingOutgoing.SQLOUTGOING, (byte) 17);
			// This is cleared back to 55 by end or initialize.
			activeObject.activeServiceStatusCode = 54;

			//
			// query
			//
			StringBuilder query = new StringBuilder();
			query.append(PROFILE_KEYWORD).append("-");
			query.append(methodName.toUpperCase());
			// For example, methodName "find" and collection "db.users" give
			// "MONGODB-FIND(collection: db.users)".
			query.append("(collection: ").append(collectionName).append(")");

			profileSql = new PiSql(ProfileUtil.calculateStartTime(activeObject.startTime),
					ProfileUtil.calculateProfileDBCpuTime(activeObject.startCpu), executeMethod);

			// hash 처리
			String mongoSql = query.toString();
			// The PiSql carries only the hash, and the text is registered with AgentText under
			// that key.
			profileSql.key = HashUtil.hash(mongoSql);
			AgentText.addSql(profileSql.key, mongoSql);

			// parameter 처리
			profileSql.param1 = buildQuery(parameter);

			// sql 처리
			activeObject.jdbc.sqlHash = profileSql.key;
			activeObject.jdbc.sqlStartTime = profileSql.stime;
			activeObject.sqlOutgoingType = IncomingOutgoing.SQLOUTGOING;

			// Must be matched by popProfile in end, which receives this PiSql as its stat.
			activeObject.pushProfile(profileSql);
			return profileSql;
		} catch (Exception e) {
			// Any failure is reported and start returns null, so end does nothing for this call.
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
		}

		return null;
	}

	/**
	 * MongoDB C3 Driver version 용 CollectionName 가져오기
	 */
	private String getCollectionNameMethodAndInvoke(Object obj) {
		boolean isVersion3Collection = false;
		Class<?>[] interfaces = obj.getClass().getInterfaces();
		String selfClassName = obj.getClass().getName();
		// A cache hit means this class was already found to be a MongoCollection, so the interface
		// scan is skipped.
		Method getCollectionName = getCollectionNameCache.get(selfClassName);

		// 3.x version check
		if (getCollectionName == null) {
			// Only interfaces declared directly by the runtime class are checked, not those of its
			// superclasses.
			for (Class<?> _class : interfaces) {
				// 3.0 부터 A MongoCollection<TDocument> instance
				if (_class.getName().equals("com.mongodb.client.MongoCollection")) {
					isVersion3Collection = true;
					break;
				}
			}
		} else {
			isVersion3Collection = true;
		}

		if (isVersion3Collection == false) {
			return "";
		}

		// If getDeclaredMethod fails, the field stays null, this call returns "", and the lookup
		// is retried on the next call.
		if (getNamespace == null) {
			try {
				getNamespace = obj.getClass().getDeclaredMethod("getNamespace");
				getNamespace.setAccessible(true);
			} catch (NoSuchMethodException me) {
				// ignore
			}
		}

		if (getNamespace == null) {
			return "";
		}

		try {
			// get Namespace
			Object namespaceObj = getNamespace.invoke(obj);

			// get CollectionName from namespace
			if (namespaceObj != null && getCollectionName == null) {
				// getFullName() name method of namespaceObj
				getCollectionName = namespaceObj.getClass().getDeclaredMethod("getFullName");
				getCollectionName.setAccessible(true);

				// The method belongs to the namespace object's class but is cached under the
				// collection's class name.
				synchronized (getCollectionNameCache) {
					getCollectionNameCache.put(selfClassName, getCollectionName);
				}
			}

			if (getCollectionName == null) {
				return "";
			}

			// The result is the namespace's full name, not only the collection part.
			return (String) getCollectionName.invoke(namespaceObj);
		} catch (IllegalArgumentException ae) {
			// if mongodb driver loaded again or driver version changed 
			// reflection cache clear
			Logger.trace("D012", "maybe mongodb driver loaded again " + ae.toString());
			// A cached Method that is invoked on an object of a different class throws
			// IllegalArgumentException. Clearing both caches forces re-resolution on the next
			// call, and this call returns "".
			getNamespace = null;
			getCollectionNameCache.clear();
		} catch (Exception e) {
			Logger.trace("D012", e);
		}

		return "";
	}

	/**
	 * MongoDB C2 Driver version 용 CollecionName 가져오기
	 */
	private String getCollectionNameMethodAndInvokeLegacy(Object obj) {
		String className = obj.getClass().getName();
		Method getCollectionName = getCollectionNameCache.get(className);
		// 내부 필드가 private이어서 getFullName() 로 가져와야 함
		if (getCollectionName == null) {
			try {
				// getMethod also finds inherited public methods. On failure nothing is cached, so
				// the lookup and its log line repeat on every call.
				getCollectionName = obj.getClass().getMethod("getFullName");
				getCollectionName.setAccessible(true);
				synchronized (getCollectionNameCache) {
					getCollectionNameCache.put(className, getCollectionName);
				}
			} catch (Exception e) {
				Logger.info("D012", e);
			}
		}
		if (getCollectionName != null) {
			try {
				return (String) getCollectionName.invoke(obj);
			} catch (Exception e) {
				Logger.info("D012", e, 30);
				return "";
			}
		}
		return "";
	}

	public void end(Object stat, Throwable throwable) {
		// A null stat comes from start's early returns.
		if (stat == null) {
			return;
		}

		// active object
		ActiveObject activeObject = activeObjectMeter.getOrNull();
		if (activeObject == null) {
			return;
		}

		try {

			// set SQLTIME status code
			activeObject.activeServiceStatusCode = 55;

			// Status 55, set just above, marks the MongoDB call as finished.
			PiSql profileSql = (PiSql) stat;

			// Both values are differences on the transaction's clocks, measured from the stime and
			// scpu captured in start.
			profileSql.time = ProfileUtil.calculateStartTime(activeObject.startTime) - profileSql.stime;
			profileSql.cpu = ProfileUtil.calculateProfileDBCpuTime(activeObject.startCpu) - profileSql.scpu;

			// A negative elapsed time is logged and forced to 0, so sqlTime is never reduced.
			if (profileSql.time < 0) {
				Logger.info("I001",
						"MongoDB SQL Key = " + profileSql.key + ", time = " + profileSql.time + ", stime = "
								+ profileSql.stime,
						ConfigCache.getInt("logging_output_period"));
				profileSql.time = 0;
			}

			// raise exception event
			ActiveObjectErrorRaiser.raiseEventOrProfileWhenOccurThrowable(activeObject, throwable,
					catchException(throwable), ConfigCache.getBoolean("enable_method_exception_event"));


			// add remote call info
			PiTopology profileTopology = (PiTopology) ProfileTopology
					.get(activeObject.thread.getId(), IncomingOutgoing.SQLOUTGOING);
			// The remote IP and port are attached only if the SQLOUTGOING topology entry
			// registered in start has been given an address.
			if (profileTopology != null //
					&& profileTopology.incomingOutgoing == IncomingOutgoing.SQLOUTGOING //
					&& profileTopology.remoteAddress != null) {
				profileSql.outgoingRemoteCallInfo = OutgoingRemoteCallInfoStatus
						.createRemoteIpPortCapturingCall(profileTopology.kind,
								new IpPort(profileTopology.remoteAddress, profileTopology.remotePort));
			}

			// The result is null when the call ran faster than the configured base time, "empty"
			// when there was no text, and possibly truncated otherwise.
			profileSql.param1 = manipulateQueryWithConfiguredBaseTimeAndElapsedTime(profileSql.param1,
					profileSql.time);

			// Only real query text becomes an extra profile line "MONGODB-QUERY <text>".
			if (profileSql.param1 != null && !profileSql.param1.equals("empty")) {
				ProfileUtil.addProfile(PROFILE_KEYWORD + "-QUERY " + profileSql.param1);
			}

			// Cleared before popProfile, so the popped PiSql no longer holds the query text.
			profileSql.param1 = null;

			// add MONGODB profile info
			activeObject.jdbc.sqlCount++;
			// Per-transaction totals that include MongoDB calls.
			activeObject.jdbc.sqlTime = activeObject.jdbc.sqlTime + profileSql.time;

			// Object Close
			initialize(activeObject);

			// pop method profile
			activeObject.popProfile(profileSql);

			// The finally block removes the entry again, so it is cleared on every path, including
			// failures.
			ProfileTopology.remove(activeObject.thread.getId(), IncomingOutgoing.SQLOUTGOING);
		} catch (Exception e) {
			// Reset on failure too, so later calls on this transaction do not see a stale sqlHash
			// or status.
			initialize(activeObject);
			ActiveObjectErrorRaiser.whenOccurThrowable(e);
		} finally {
			ProfileTopology.remove(activeObject.thread.getId(), IncomingOutgoing.SQLOUTGOING);
		}
	}

	/**
	 * Returns null when the adapter throws; the result goes to the exception event in end.
	 */
	private String catchException(Throwable throwable) {
		String rc = null;
		try {
			rc = ProfileAdapter.getMethod().catchException(throwable);
		} catch (Throwable e) {
			// catchException exception  log
			Logger.info("B009", e, 10);
		}
		return rc;
	}

	// init
	private void initialize(ActiveObject activeObject) {
		// Resets the JDBC fields of the transaction that start and end use, and leaves the status
		// at 55.
		activeObject.activeServiceStatusCode = 55;
		activeObject.jdbc.sqlHash = 0;

		activeObject.jdbc.inlineParameters = null;
		activeObject.jdbc.boundParameters = null;
		activeObject.sqlOutgoingType = IncomingOutgoing.NONE;
		activeObject.jdbc.runningConnectionName = "";

		activeObject.jdbc.runningSherpaOracleSequence = -1;
		activeObject.jdbc.runningSherpaOracleInstanceName = "";
	}


	/*
	 * IProfileMongoDBCursor
	 */

	/**
	 * LegacyCursor is a sub-set of ModernCursor. if we trace the both 
	 * calles, you may double counted by each cursor. therefore we don't trace 
	 * calles from ModernCursor.
	 *  
	 * @return true, call from ModernCursor.
	 */
	private boolean callingLegacyCursorFromModernCursor(Object cursor) {
		return cursor.getClass().getName().equals("com.mongodb.DBCursor") && isModernDriver;
	}

	public void cursorOpen(Object cursor, Object resultSet) {		
		// Any non-DBCursor cursor marks the driver as modern for the lifetime of this instance.
		if (!cursor.getClass().getName().equals("com.mongodb.DBCursor")) {
			isModernDriver = true;
		}

		if (callingLegacyCursorFromModernCursor(cursor)) {
			return;
		}

		// A non-null resultSet means the cursor is already tagged, so nothing is done.
		if (resultSet == null //
				&& ConfigCache.getBoolean("enable_mongodb_trace")) {

			ActiveObject activeObject = activeObjectMeter.getOrNull();
			if (activeObject == null) {
				return;
			}

			// 56 is set even if attaching the result set fails below.
			activeObject.activeServiceStatusCode = 56;

			// new ResultSet
			JdbcResultSet jdbcResultSet = new JdbcResultSet(activeObject.txid);

			// set profile
			try {
				Class<?> clazz = cursor.getClass();
				Field field = leakCkField.get(clazz);
				if (field == null) {
					// getField finds public fields only. If it fails, the error is logged at trace
					// level and the cursor stays untagged.
					field = clazz.getField("_j5_jf14_");
					field.setAccessible(true);
					synchronized (leakCkField) {
						leakCkField.put(clazz, field);
					}
				}

				field.set(cursor, jdbcResultSet);

				// The leak tracker is closed in cursorClose.
				jdbcResultSet.leak = new LeakCheckObject((short) 1006);
				jdbcResultSet.leak.className = cursor.getClass().getName();
				jdbcResultSet.leak.txid = activeObject.txid;
				jdbcResultSet.leak.serviceHash = activeObject.serviceHash;

				if (ConfigCache.getBoolean("enable_resultset_fullstack_trace")) {
					jdbcResultSet.leak.keepThreadStack();
				}
			} catch (Exception e) {
				Logger.trace("D012", "ProfileMongoDBImpl.cursorOpen: " + e);
			}
		}
	}

	public void cursorClose(Object cursor, Object resultSet) {
		if (callingLegacyCursorFromModernCursor(cursor)) {
			return;
		}

		if (resultSet != null) {
			JdbcResultSet jdbcResultSet = (JdbcResultSet) resultSet;

			// fetch 프로파일 전송
			if (jdbcResultSet.isNowStop()) {
				// With closed=true the fetch is recorded only if rows were read.
				endFetch(jdbcResultSet, true);
			}

			// leak
			if (jdbcResultSet.leak != null) {
				jdbcResultSet.leak.close();
			}
		}
	}
	
	private void endFetch(JdbcResultSet resultSet, boolean closed) {
		if (resultSet == null) {
			return;
		}
		
		// active object
		ActiveObject activeObject = activeObjectMeter.getOrNull();
		if (activeObject == null) {
			return;
		}
		
		PiSqlFetch profileSQLFetch = new PiSqlFetch();
		profileSQLFetch.stime = ProfileUtil.calculateStartTime(activeObject.startTime);
		profileSQLFetch.scpu = ProfileUtil.calculateProfileDBCpuTime(activeObject.startCpu);
		// The time comes from the result set's own stop(), and the count from its inc() calls.
		profileSQLFetch.time = resultSet.stop();
		profileSQLFetch.count = resultSet.getCount();

		// add MongoDB Fetch info
		activeObject.jdbc.fetchCount += profileSQLFetch.count;
		// For example, count 0 leaves fetchTime unchanged and records the fetch with time 0.
		if (profileSQLFetch.count > 0) {
			// if we don't fetch any records, it's a usual situation.
			// we should not count time
			activeObject.jdbc.fetchTime += profileSQLFetch.time;
		} else {
			profileSQLFetch.time = 0;
		}
		
		// On close, a zero-row fetch adds no profile and sets status 58. The hasNext path always
		// adds one and sets status 57.
		if (closed) {
			if (profileSQLFetch.count > 0) {
				// 닫힐 때 0건 fetch는 기록하지 않음
				activeObject.addProfile(profileSQLFetch);
			}
			activeObject.activeServiceStatusCode = 58;
		} else {
			activeObject.addProfile(profileSQLFetch);
			activeObject.activeServiceStatusCode = 57;
		}

		// fetch 카운트 초과 시
		if (profileSQLFetch.count > ConfigCache.getInt("sql_fetch_warning_count")) {
			// With sql_fetch_warning_count 1000, a count of 1001 raises event 1013 and a count of
			// 1000 does not.
			ActiveObjectErrorRaiser.raise(activeObject, (short) 1013,
					"[MONGODB] fetch count: " + profileSQLFetch.count, false);		
		}		
	}

	public boolean cursorHasNext(boolean hasNext, Object cursor, Object resultSet) {
		if (callingLegacyCursorFromModernCursor(cursor)) {
			return hasNext;
		}

		if (resultSet != null) {
			JdbcResultSet rs = (JdbcResultSet) resultSet;
			// The fetch is reported when the cursor reports no more rows and isNowStop() holds;
			// hasNext is returned unchanged.
			if (!hasNext && rs.isNowStop()) {
				endFetch(rs, false);
			}
		}
		return hasNext;
	}

	public void cursorNext(Object cursor, Object resultSet) {
		if (callingLegacyCursorFromModernCursor(cursor)) {
			return;
		}

		// The instanceof check also skips a null resultSet.
		if (resultSet instanceof JdbcResultSet) {
			((JdbcResultSet) resultSet).inc();
		}
	}


	private String buildQuery(Object obj) {
		String data = "";
		if (obj == null) {
			return data;
		}

		// For a DBObject array, only its first element becomes the query text.
		if ("[Lcom.mongodb.DBObject;".equals(obj.getClass().getName())) {
			Object first = ((Object[]) (Object[]) obj)[0];
			data = first.toString();
		} else if ("com.mongodb.BasicDBObject".equals(obj.getClass().getName())
				|| obj.getClass().getName().startsWith("org.bson")) {
			data = obj.toString();
		} else if (obj instanceof List) {
			data = obj.toString();
		}

		// Any other parameter type yields "".
		return data;
	}

	private String manipulateQueryWithConfiguredBaseTimeAndElapsedTime(String query, long elapsed) {
		int baseLength = ConfigCache.getInt("mongodb_collect_object_base_length");
		int baseTime = ConfigCache.getInt("mongodb_collect_object_base_elapsed_time");

		// With a base time of 100, elapsed 40 returns null and elapsed 150 continues. A value of 0
		// or less disables the filter.
		if (baseTime > 0) {
			if (baseTime > elapsed) {
				return null;
			}
		}

		// "empty" is what end checks for to skip recording.
		if (query == null || query.length() <= 0) {
			return "empty";
		}

		if (baseLength > 0) {
			// With a base length of 10, a 25-character query becomes its first 10 characters
			// followed by "...(25)". A value of 0 or less keeps the full text.
			if (query.length() > baseLength) {
				StringBuilder qs = new StringBuilder();
				qs.append(query.substring(0, baseLength));
				qs.append("...(").append(query.length()).append(")");
				query = qs.toString();
			}
		}
		return query;
	}

}
