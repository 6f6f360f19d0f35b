/*
 * Shared per-transaction steps for service tracers, working on one ActiveObject per traced call.
 * processPLC admits or rejects a call by comparing the active count with a configured limit and
 * with low- and high-priority URL groups, and it returns a message or null. At start,
 * pushThreadProfile stores a root profile entry that popThreadProfile later closes. At end,
 * repeatSqlSummary and createTransactionMarshalData turn the object's counters into a record.
 * releaseActiveService runs last: it clears RMI and external-call thread locals, releases the PLC
 * group kept on the object and signals completion.
 */
package aries.runtime.tracer.service;

import aries.base.PlatformObjectCounter;
import aries.base.config.ConfigCache;
import aries.base.config.PLCObject;
import aries.base.log.Logger;
import aries.lang.profile.PiMethod;
import aries.runtime.ConfigValue;
import aries.runtime.Configure;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.tracer.ActiveJdbcObject;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.impl.ProfileExternalCallImpl;
import aries.runtime.tracer.impl.ProfileRmiImpl;
import aries.util.HashUtil;

import java.util.List;
import java.util.regex.Pattern;

class ServiceTrace {
	/**
	 * Only replaceTransactionName reads it.
	 */
	private final Configure configure;

	ServiceTrace() {
		this.configure = Configure.getInstance();
	}

	/**
	 * Returns a rejection message, or null to admit. With limit L and active count n: if 0 < n <=
	 * L, only the low-priority groups are checked; if L == 0 or n > L, the call must fit a
	 * matching high-priority group. Example with L=100: n=50 passes unless a matching low group is
	 * full, while n=120 passes only through a high group. A negative L rejects nothing. Without a
	 * service name, L == 0 or n > L rejects outright.
	 */
	String processPLC(ActiveObject activeObject, int currentSizeOfActiveService) {
		int maxCount = ConfigCache.getInt("limit_number_of_active_service");

		if (activeObject != null && activeObject.serviceName != null) {
			String message = null;

			if (maxCount > 0 && currentSizeOfActiveService <= maxCount) {
				message = lowPriorityGroup(activeObject, currentSizeOfActiveService);
			}

			if (message != null) {
				return message;
			}

			if (maxCount == 0 || (maxCount > 0 && currentSizeOfActiveService > maxCount)) {
				return highPriorityGroup(activeObject, currentSizeOfActiveService);
			}
		} else {
			if (maxCount == 0 || (maxCount > 0 && currentSizeOfActiveService > maxCount)) {
				return message("PLC REJECTED: limit number of active service = ", maxCount,
						currentSizeOfActiveService);
			}
		}

		return null;
	}

	/**
	 * Every matching low-priority group is checked, not only the first. Each match is stored on
	 * activeObject.plcObject, so the last one stays, and the first match whose validateLimit fails
	 * produces the rejection with its counts.
	 */
	private String lowPriorityGroup(ActiveObject activeObject, int currentSizeOfActiveService) {
		List<PLCObject> low = ConfigValue.low_priority_url_for_plc_group;

		for (PLCObject plcObject: low) {
			if (plcObject.match(activeObject.serviceName)) {
				activeObject.plcObject = plcObject;

				if (!plcObject.validateLimit()) {
					return message(
							"PLC REJECTED: LOW_PRIORITY_GROUP: max number of low priority = ",
							plcObject.getMaxCount(), currentSizeOfActiveService, plcObject.getCurrentMatchCount());
				}
			}
		}

		return null;
	}

	/**
	 * The first matching high-priority group decides: null if its validateLimit passes, otherwise
	 * a rejection. A name matching no high group is rejected with the overall limit.
	 */
	private String highPriorityGroup(ActiveObject activeObject, int currentSizeOfActiveService) {
		List<PLCObject> high = ConfigValue.high_priority_url_for_plc_group;

		for (PLCObject plcObject: high) {
			if (plcObject.match(activeObject.serviceName)) {
				activeObject.plcObject = plcObject;

				if (!plcObject.validateLimit()) {
					return message(
							"PLC REJECTED: HIGH_PRIORITY_GROUP: max number of high priority = ",
							plcObject.getMaxCount(), currentSizeOfActiveService, plcObject.getCurrentMatchCount());
				}
				return null;
			}
		}

		return message("PLC REJECTED: limit number of active service = ",
				ConfigCache.getInt("limit_number_of_active_service"), currentSizeOfActiveService);
	}

	private void releasePLC(ActiveObject activeObject) {
		if (activeObject == null) {
			return;
		}

		if (activeObject.plcObject != null) {
			// Clearing the field after release keeps a second call from releasing the group again.
			activeObject.plcObject.release();
			activeObject.plcObject = null;
		}
	}

	private String message(String message, int priority, int activeCount) {
		return message(message, priority, activeCount, -1);
	}

	/**
	 * Formats 'prefix + value, number of active = n' and appends the group count only when it is 0
	 * or more; the three-argument overload passes -1 to leave it out. Example: 100 and 120 give
	 * '... = 100, number of active = 120'.
	 */
	private String message(String message, int priority, int activeCount, int filterMatchCount) {
		StringBuilder sb = new StringBuilder();
		sb.append(message);
		sb.append(priority);
		sb.append(", number of active = ").append(activeCount);
		if (filterMatchCount > -1) {
			sb.append(", number of current active group = ").append(filterMatchCount);
		}

		return sb.toString();
	}

	/**
	 * Only sets the flag and never clears it; addProfileForCurrentThread skips its line when the
	 * flag is set.
	 */
	void checkIgnoreJdbcTraceUrl(ActiveObject activeObject) {
		if (StrictAssociateConfigValue.ignoreSqlTraceServiceHash(activeObject.serviceHash)) {
			activeObject.ignoreJdbcTrace = true;
		}
	}

	/**
	 * The root entry is kept in threadProfileItem so that popThreadProfile fills in its times and
	 * pops that same entry.
	 */
	void pushThreadProfile(int originServiceHashOrZero, ActiveObject activeObject) {
		final PiMethod pm = new PiMethod(originServiceHashOrZero, 0, 0, true);

		activeObject.pushProfile(pm);
		activeObject.threadProfileItem = pm;
	}

	void popThreadProfile(ActiveObject activeObject, int elapsedTime, int cpuTime) {
		if (activeObject == null) {
			return;
		}
		// Nulling threadProfileItem makes a second call a no-op; endTrace pops the entry and
		// releaseActiveService then calls this again.
		if (activeObject.threadProfileItem != null) {
			PiMethod pm = activeObject.threadProfileItem;
			pm.time = elapsedTime;
			pm.cpu = cpuTime;
			activeObject.popProfile(pm);
			activeObject.threadProfileItem = null;
		}
	}

	/**
	 * Works with a null activeObject too. Clearing the thread locals keeps RMI and external-call
	 * values from carrying over to the next transaction on this thread.
	 */
	void releaseActiveService(ActiveObject activeObject, int elapsedTime, int cpuTime) {
		clearThreadLocalVariableForRmi();
		clearThreadLocalVariableForExternalCall();
		popThreadProfile(activeObject, elapsedTime, cpuTime);

		if (activeObject != null) {
			releasePLC(activeObject);
		}
		PlatformObjectCounter.removeActiveServiceName();
		TransactionFinishNotifier.notice(activeObject);
	}

	/**
	 * If enabled and repeatSqlCount exceeds repeat_sql_summary_count, the count drops by one when
	 * sqlCount is larger, and then a line is profiled. Example: threshold 5, sqlCount 10 and
	 * repeatSqlCount 8 give 'REPEAT_SQL : total count = 7, ...'.
	 */
	void repeatSqlSummary(ActiveObject activeObject) {
		if (ConfigCache.getBoolean("enable_repeat_sql_summary")) {
			if (activeObject.jdbc.repeatSqlCount > ConfigCache.getInt("repeat_sql_summary_count")) {
				activeObject.jdbc.repeatSqlCount =
						activeObject.jdbc.sqlCount > activeObject.jdbc.repeatSqlCount ?
								--activeObject.jdbc.repeatSqlCount :
								activeObject.jdbc.repeatSqlCount;
				ProfileUtil.addProfile(activeObject, "REPEAT_SQL : total count = "
						+ activeObject.jdbc.repeatSqlCount + ", total time = "
						+ activeObject.jdbc.repeatSqlTime + " (" + activeObject.jdbc.beforeSqlHash + ")");
			}
		}
	}

	private void clearThreadLocalVariableForExternalCall() {
		ProfileExternalCallImpl.CURRENT_THREAD.remove();
	}

	private void clearThreadLocalVariableForRmi() {
		ProfileRmiImpl.ACTIVE_GUID.remove();
		ProfileRmiImpl.ACTIVE_OUT_GOING_KEY.remove();
		ProfileRmiImpl.ACTIVE_DOMAIN_ID.remove();
		ProfileRmiImpl.ACTIVE_AGENT_ID.remove();
		ProfileRmiImpl.ACTIVE_REMOTE_AGENT_INFO.remove();
		ProfileRmiImpl.CURRENT_THREAD.remove();
	}

	TransactionMarshalData createTransactionMarshalData(byte xtype, long endTime, int elapsedTime,
																											int cpuTime, int wasOrAgentOid,
																											ActiveObject activeObject) {
		TransactionMarshalData transactionMarshalData = new TransactionMarshalData();
		transactionMarshalData.setXType(xtype);
		transactionMarshalData.setEndTime(endTime);
		transactionMarshalData.setElapsedTime(elapsedTime);
		transactionMarshalData.setCpuTime(cpuTime);
		transactionMarshalData.setSysOid(wasOrAgentOid);
		transactionMarshalData.setServiceHash(activeObject.serviceHash);
		transactionMarshalData.setSqlCount(activeObject.jdbc.sqlCount);
		transactionMarshalData.setSqlTime(activeObject.jdbc.sqlTime);
		transactionMarshalData.setExternalCallCount(activeObject.externalCallCount);
		transactionMarshalData.setExternalCallTime(activeObject.externalCallTime);
		transactionMarshalData.setFetchCount(activeObject.jdbc.fetchCount);
		transactionMarshalData.setFetchTime(activeObject.jdbc.fetchTime);
		transactionMarshalData.setTxid(activeObject.txid);
		transactionMarshalData.setIpaddr(activeObject.ipaddr);
		transactionMarshalData.setWmonid(activeObject.wmonid);
		transactionMarshalData.setErrorType(activeObject.errorTypeOrZero);

		// Resetting the flag means a changed name is registered only once.
		if (activeObject.serviceNameChanged) {
			activeObject.serviceNameChanged = false;
			AgentText.addServiceName(activeObject.serviceHash, activeObject.serviceName);
		}

		if (activeObject.login != null) {
			transactionMarshalData.setUserHash(HashUtil.hash(activeObject.login));
			AgentText.addLogin(transactionMarshalData.getUserHash(), activeObject.login);
		}

		if (activeObject.guid != null) {
			transactionMarshalData.setGuid(activeObject.guid.getBytes());
		}

		if (activeObject.browserInfo != null) {
			transactionMarshalData.setBrowserHash(HashUtil.hash(activeObject.browserInfo));
			AgentText.addBrowser(transactionMarshalData.getBrowserHash(), activeObject.browserInfo);
		}

		return transactionMarshalData;
	}

	/**
	 * Treats the list as (Pattern, replacement) pairs at even and odd indexes, each applied to the
	 * previous result; a pair whose first entry is not a Pattern is skipped. Example: (/[0-9]+,
	 * /{id}) turns /user/42 into /user/{id}. A null name comes back unchanged.
	 */
	String replaceTransactionName(String originServiceName) {
		String targetServiceName = originServiceName;
		try {
			List<Object> regexList = configure.getReplaceUrlRegexList();

			if (targetServiceName == null || regexList.isEmpty()) {
				return targetServiceName;
			}
			Object o;

			for (int i = 0; i < regexList.size(); i += 2) {
				o = regexList.get(i);
				if (o instanceof Pattern) {
					targetServiceName = ((Pattern) o)
							.matcher(targetServiceName)
							.replaceAll((String) regexList.get(i + 1));
				}
			}

			return targetServiceName;
		} catch (Exception e) {
			Logger.info("I001", originServiceName);
			Logger.info("I001", "ServiceTrace.replaceTransactionName = " + e.getMessage());
		}

		return targetServiceName;
	}

	/**
	 * Profiles 'name[hexId]' with the id cast to int; for example, thread main with id 255 gives
	 * 'main[ff]'. An exception while appending the id is ignored, and whatever was already
	 * appended is profiled.
	 */
	void addProfileForCurrentThread(ActiveObject activeObject) {
		if (!activeObject.ignoreJdbcTrace && activeObject.thread != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(activeObject.thread.getName());

			try {
				sb.append("[").append(Integer.toHexString((int) activeObject.thread.getId()))
						.append("]");
			} catch (Exception ex) {
			}
			ProfileUtil.addProfile(activeObject, sb.toString());
		}
	}

	void addProfileOriginalTransactionName(ActiveObject activeObject, String originalTransactionName) {
		if (ConfigCache.getBoolean("collect_original_service_naming")) {
			ProfileUtil.addProfile(activeObject, originalTransactionName);
		}
	}

	/**
	 * Absolute value: -5 gives 5. Integer.MIN_VALUE stays negative because its negation overflows.
	 */
	int revisionTime(int time) {
		if (time < 0) {
			time = -time;
		}

		return time;
	}
}
