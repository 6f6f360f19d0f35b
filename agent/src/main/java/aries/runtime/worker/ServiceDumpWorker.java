/*
 * Writes a plain-text diagnostic dump for one agent: host and addresses, CPU, memory, throughput,
 * active services with their SQL and stack traces, Java properties, environment variables and the
 * sizes of configured static collections. dump enforces a minimum interval between dumps, while
 * justDump writes at once. Both then pass the agent's old files to ActiveServiceDumpHandler for
 * age-based deletion. work opens one file under service_dump_dir, named from the agent plus the
 * current date and time, and calls the section writers in a fixed order; each writer flushes when
 * it is done. One shared instance holds the time of the last triggered dump.
 */
package aries.runtime.worker;

import aries.base.InternalResourceMonitor;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentThroughputMeter;
import aries.runtime.tracer.StatusAbbreviationDef;
import aries.util.DateUtil;
import aries.util.IpUtil;
import aries.util.SortUtil;
import aries.util.StringKeyHashtable;
import aries.util.SystemProperty;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ServiceDumpWorker {
	// 浮動小数点の表示桁数指定
	private static final String FIRST_DECIMAL_FORMAT = "%20.1f";
	/**
	 * Same width and precision as above, with a (MB) suffix; callers trim the left padding, so
	 * 512.25 prints as 512.3(MB).
	 */
	private static final String FIRST_DECIMAL_UNIT_FORMAT = "%20.1f(MB)";

	/**
	 * Keys read from each static collection dump target: the class, its static field, and an
	 * optional field inside that field's value.
	 */
	private static final String CLASS_NAME_KEY = "class_name";
	private static final String FIELD_NAME_KEY = "field_name";
	private static final String FIELD_NAME_2_KEY = "field_name2";

	/**
	 * Created eagerly, and the constructor is private, so every caller shares the same lastActive.
	 */
	private static ServiceDumpWorker instance = new ServiceDumpWorker();
	
	private final ActiveObjectMeter activeMeter = ActiveObjectMeter.getInstance();
	private final AgentThroughputMeter throughputMeter = AgentThroughputMeter.getInstance();
	/**
	 * Millisecond time of the last dump let through by checkTriggerInterval; it stays 0 until the
	 * first one.
	 */
	private long lastActive = 0;
	private ActiveServiceDumpHandler activeServiceDumpHandler;
	
	private ServiceDumpWorker() {
		activeServiceDumpHandler = new ActiveServiceDumpHandler();
	}

	public static ServiceDumpWorker getInstance() {
		return instance;
	}
	
	/**
	 * On any failure the exception message is logged and returned in place of the host name, so
	 * the dump header still gets a value.
	 */
	private static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception exception) {
			Logger.info("I001", exception);
			return exception.getMessage();
		}		
	}

	/**
	 * Uses the same fallback as getHostName: the exception message takes the place of the address.
	 */
	private static String getHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception exception) {
			Logger.info("I001", exception);
			return exception.getMessage();
		}		
	}
	
	/**
	 * Catches the UnknownHostException from the name lookup and returns its message as text, so
	 * the lookup failure does not end the dump.
	 */
	private static String getIpAddress() {
		try {
			return getAllIpAddress();
		} catch (Exception exception) {
			Logger.info("I001", exception);
			return exception.getMessage();
		}
	}
	
	private static String getAllIpAddress() throws UnknownHostException {
		StringBuilder buf = new StringBuilder();
		
		String hostAddress = getHostAddress();
		
		buf.append(hostAddress);
		
		InetAddress[] addresses = InetAddress.getAllByName(getHostName());
		
		if (addresses == null || addresses.length == 0) return buf.toString();
		
		String[] addressNames = new String[addresses.length];
		
		for (int i = 0; i < addresses.length; i++) {
			addressNames[i] = addresses[i].getHostAddress();
		}

		if (addresses.length == 1) {
			if (addressNames[0] != null) {
				if (!hostAddress.equals(addressNames[0])) {
					buf.append(" (+").append(addressNames[0]).append(")");
				}
			}
		} else {
			buf.append(" (");
			for (int i = 0; i < addresses.length; i++) {
				if (i != 0) buf.append(',');
				buf.append(addressNames[i]);
			}
			buf.append(")");
		}
		
		return buf.toString();
	}
	
	/**
	 * Must stay in step with ActiveServiceDumpFilenameFilter and the max-age worker, which find
	 * this agent's files by this same prefix.
	 */
	private String getAgentNameWithPrefix() {
		return "service_dump_" + ConfigCache.getValue("agent_name").replaceAll(":", "-");
	}
	
	/**
	 * Produces service_dump_dir/service_dump_<agent>_<date>_<time>.txt; age-based cleanup matches
	 * on the date part that follows the prefix.
	 */
	private String getFileName() {
		return ConfigCache.getValue("service_dump_dir") + File.separator + getAgentNameWithPrefix() + "_" + DateUtil.getCurrentYYYYMMDD() + "_" + DateUtil.getCurrentTimeString() + ".txt";
	}

	/**
	 * Any Throwable from a section ends the dump, logging the message at info level and the trace
	 * at debug level; sections already flushed stay in the file.
	 */
	private void work() {
		FileWriter fileWriter = null;
		PrintWriter pw = null;

		try {
			String fileName = getFileName();

			fileWriter = new FileWriter(fileName, true); // 追記モード
			// Autoflush is off and the buffer holds 16 KB, so text reaches the file only through
			// the explicit flushes.
			pw = new PrintWriter(new BufferedWriter(fileWriter, 16 * 1024), false);

			// 基本情報を出力する
			baseInformation(pw);
			
			// CPU情報を出力する
			cpu(pw);

			// Memory情報を出力する
			memory(pw);
		
			// Throughput情報を出力する
			throughput(pw);
			
			// StackTrace情報を出力する
			stackTrace(pw);
			
			// JavaPropertie情報を出力する
			javaProperties(pw);
			
			// System Environmen情報を出力する
			systemEnv(pw);
			
			// Static Collection のサイズ情報を出力する
			staticCollectionDump(pw);
			
			Logger.info("I001", "[" + Thread.currentThread().getName() + "] Service dump generated. [" + fileName + "]");

		} catch (Throwable throwable) {
			Logger.info("I001", "[" + Thread.currentThread().getName() + "] " + throwable.getMessage());
			Logger.debug("I001", throwable);
		} finally {
			// pw itself is never closed, so it must be flushed before fileWriter is closed;
			// otherwise text still in the 16 KB buffer would be lost.
			if (pw != null) {
				try {
					pw.flush();
				} catch (Exception exception) {
					Logger.debug("I001", exception);
				}
			}
			
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception exception) {
					Logger.debug("I001", exception);
				}
			}
		}
	}

	/**
	 * With no configured targets, only the trailing blank line is written, because the finally
	 * block also runs on the early return.
	 */
	private void staticCollectionDump(PrintWriter pw) {
		try {
			List<StringKeyHashtable> collectionDumpTargets = ConfigCache.getStaticCollectionDumpTarget();
			if (collectionDumpTargets== null || collectionDumpTargets.isEmpty()) return;
			
			pw.println();
			pw.println("[Static Collection Size:]");

			// Each target catches its own exceptions, so a bad class or field name prints one
			// error line and the remaining targets still run.
			for (StringKeyHashtable collectionDumpTarget : collectionDumpTargets) {
				staticCollectionDump(pw, collectionDumpTarget);
			}			
		} catch (Exception exception) {
			Logger.debug("I001", exception);
		} finally {
			pw.println();
			pw.flush();
		}
	}
	
	private void staticCollectionDump(PrintWriter pw, StringKeyHashtable target) {
		try {
			// A class_name of err prints field_name = ERR without any reflection.
			if ("err".equals(target.get(CLASS_NAME_KEY))) {
				pw.println(target.get(FIELD_NAME_KEY) + " = " + "ERR");
				return;
			}

			// Reads a static field by reflection, so field.get ignores its receiver and null is
			// passed; setAccessible lets private fields be read. getDeclaredField finds only
			// fields declared on that exact class.
			Class<?> c = Class.forName((String) target.get(CLASS_NAME_KEY));
			Field field = c.getDeclaredField((String) target.get(FIELD_NAME_KEY));
			field.setAccessible(true);
			Object value = field.get(null);
			
			if (value == null) {
				pw.println(target.get(CLASS_NAME_KEY)+ "." + target.get(FIELD_NAME_KEY) + " = " + "NULL");
				return;			
			} else if (value instanceof Collection) {
				pw.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + " = " + ((Collection<?>) value).size());				
			} else if (value instanceof Map) {
				pw.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + " = " + ((Map<?,?>) value).size());
			} else {
				// For any other value, field_name2 names a field declared on the value's runtime
				// class; that field's size is printed after ->, and any non-collection prints N/A.
				if (target.get(FIELD_NAME_2_KEY) != null) {
					Field field2 = value.getClass().getDeclaredField((String) target.get(FIELD_NAME_2_KEY));
					field2.setAccessible(true);
					Object value2 = field2.get(value);
					if (value2 instanceof Collection) {
						pw.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + "->" + target.get(FIELD_NAME_2_KEY) + " = " + ((Collection<?>) value2).size());
					} else if (value2 instanceof Map) {
						pw.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + "->" + target.get(FIELD_NAME_2_KEY) + " = " + ((Map<?,?>) value2).size());
					} else {
						pw.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + "->" + target.get(FIELD_NAME_2_KEY) + " = " + "N/A");
					}
				} else {
					pw.println(target.get(CLASS_NAME_KEY) + "." + target.get(FIELD_NAME_KEY) + " = " + "N/A");									
				}
			}			
		} catch (Exception exception) {
			// Failures such as a missing class or field are written into the dump as the exception
			// text instead of being logged.
			pw.println(exception.toString());
		}
	}

	/**
	 * Prints one key=value line per variable, in the map's iteration order; on failure the error
	 * is logged at debug level and the trailing blank line is still written.
	 */
	private void systemEnv(PrintWriter pw) {
		try {
			Map<String, String> map = System.getenv();
			
			pw.println();
			pw.println("[System Environments:]");

			Set<String> keySet = map.keySet();
			
			for (String key : keySet) {
				String value = map.get(key);
				pw.println(key + "=" + value);
			}
			
		} catch (Exception exception) {
			Logger.debug("I001", exception);
		}

		pw.println();
		pw.flush();
	}
	
	/**
	 * Keys and values are cast to String, and nothing here catches a failed cast, so a non-String
	 * entry ends the whole dump at this section.
	 */
	private void javaProperties(PrintWriter pw) {
		pw.println("[Java Properties:]");

		Properties props = System.getProperties();

		Enumeration<Object> en = props.keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String value = (String) props.get(key);
			pw.println(key + "=" + value);
		}

		pw.println();
		pw.flush();
	}
	
	private void stackTrace(PrintWriter pw) {
		pw.println("[Current Active List:]");

		int serviceDumpLimit = 500;
		int[] threadHashes = new int[serviceDumpLimit];
		long[] elapsedTimes = new long[serviceDumpLimit];
		
		int dumpTargetCount = 0;
		Enumeration<?> en = activeMeter.elements();
		
		// Takes at most the first 500 entries from the meter; null entries are skipped without
		// using a slot.
		while (en.hasMoreElements() && dumpTargetCount < serviceDumpLimit) {
			ActiveObject activeObject = (ActiveObject) en.nextElement();
			
			if (activeObject == null) continue;

			long elapsed = System.currentTimeMillis() - activeObject.startTime;			
			// A start time later than now counts as 0 elapsed instead of a negative value.
			if (elapsed < 0) elapsed = 0;

			elapsedTimes[dumpTargetCount] = elapsed;
			threadHashes[dumpTargetCount] = activeObject.threadHash;
			dumpTargetCount++;
		}
		
		// Sorts the first dumpTargetCount thread hashes, using their elapsed times as keys; only
		// the hashes are used in the second pass.
		SortUtil.sort_with_key(threadHashes, elapsedTimes, dumpTargetCount, false);

		StringBuilder parameter = new StringBuilder();

		for (int i =0; i < dumpTargetCount; i++) {
			// Each service is looked up again by thread hash, because it may have ended since the
			// first pass; ended services are skipped, and elapsed is recomputed at print time.
			ActiveObject activeObject = activeMeter.getOrNull(threadHashes[i]);
			
			if (activeObject == null) continue;
			
			long elapsed = System.currentTimeMillis() - activeObject.startTime;			
			if (elapsed < 0) elapsed = 0;

			String sql = null;
			String sqlParameter = null;

			// JDBC関連のステータスの場合のみSQL情報を出力する
			switch (activeObject.activeServiceStatusCode) {
			case 50:
			case 51:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
				if (activeObject.jdbc.sql != null) {
					// Newlines become spaces so the SQL stays on the single summary line.
					sql = activeObject.jdbc.sql.replaceAll("\n", " ");

					// With bound parameters the text reads { param1 : a,b, param2 : 1:'x',2:5 },
					// and param1 is empty when there are no inline ones; with only inline
					// parameters it reads { a,b }. The shared builder is cleared each time, so
					// nothing from an earlier service carries over.
					if (activeObject.jdbc.boundParameters != null) {
						parameter.delete(0, parameter.length());
						parameter.append("{ param1 : ");
						int max = activeObject.jdbc.inlineParameters != null ? activeObject.jdbc.inlineParameters.length : 0;
						for (int j = 0; j < max; j++) {
							if (j > 0) parameter.append(",");
							parameter.append(formatParameter(activeObject.jdbc.inlineParameters[j]));
						}
						parameter.append(", param2 : ");
						int max1 = activeObject.jdbc.boundParameters.length;
						for (int j = 0; j < max1; j++) {
							if (j > 0) parameter.append(",");
							parameter.append(formatParameter(activeObject.jdbc.boundParameters[j]));
						}
						parameter.append(" }");
						sqlParameter = parameter.toString();
					} else if (activeObject.jdbc.inlineParameters != null) {
						parameter.delete(0, parameter.length());
						parameter.append("{ ");
						int max = activeObject.jdbc.inlineParameters.length;
						for (int j = 0; j < max; j++) {
							if (j > 0) parameter.append(",");
							parameter.append(formatParameter(activeObject.jdbc.inlineParameters[j]));
						}
						parameter.append(" }");
						sqlParameter = parameter.toString();
					}
				}
			}
			// Every service still active gets a summary line followed by its stack, whether or not
			// it has SQL.
			pw.println(summary(activeObject, elapsed, sql, sqlParameter));
			stackTrace(pw, activeObject);
		}
		pw.println();
		pw.flush();
	}

	/**
	 * Joins thirteen colon-separated fields: txid, client IP, start time, elapsed ms, status name,
	 * service name, HTTP query, SQL count, fetch count, SQL, parameters, thread name and thread
	 * hash; fields with no value are left empty rather than dropped.
	 */
	private String summary(ActiveObject activeObject, long elapsed, String sql, String sqlParameter) {
		StringBuilder sb = new StringBuilder();
				
		sb.append(activeObject.txid);
		sb.append(":").append(IpUtil.toString(activeObject.ipaddr));
		sb.append(":").append(DateUtil.getTimestampString(activeObject.startTime));
		sb.append(":").append(elapsed);
		sb.append(":").append(StatusAbbreviationDef.names.getName(activeObject.activeServiceStatusCode));
		sb.append(":").append(activeObject.serviceName);
		sb.append(":").append(activeObject.httpQuery != null ? activeObject.httpQuery : "");
		sb.append(":").append(activeObject.jdbc.sqlCount > 0 ? activeObject.jdbc.sqlCount + " sql" : "");
		sb.append(":").append(activeObject.jdbc.fetchCount > 0 ? activeObject.jdbc.fetchCount + " fetch" :"");
		sb.append(":").append(sql != null ? sql : "");
		sb.append(":").append(sqlParameter != null ? sqlParameter : "");
		sb.append(":").append(activeObject.thread.getName());
		sb.append(":").append(activeObject.threadHash);
		
		return sb.toString();
	}
	
	/**
	 * Writes each non-null frame on its own line, and println adds one more separator, leaving a
	 * blank line after each trace; a null or empty stack writes nothing.
	 */
	private void stackTrace(PrintWriter pw, ActiveObject activeObject) {
		StackTraceElement[] stackTraceElements = ThreadStack.getStack(activeObject.thread, 0);
		if (stackTraceElements == null || stackTraceElements.length == 0) return;
		StringBuilder buff = new StringBuilder();
		for (StackTraceElement element : stackTraceElements) {
			if (element != null) buff.append(element.toString()).append(SystemProperty.line_separator);
		}
		pw.println(buff.toString());
	}

	/**
	 * A null inline parameter prints as an empty string but still takes its comma-separated slot.
	 */
	private String formatParameter(InlineParameter parameter) {
		if (parameter != null) return parameter.value;
		else return "";
	}

	/**
	 * With key 2 and value abc, type 1 gives 2:'abc' and any other type gives 2:abc; a null
	 * parameter gives an empty string.
	 */
	private String formatParameter(BoundParameter parameter) {
		if (parameter != null) {
			// 文字型の値は引用符で囲む
			if (parameter.type == 1) return parameter.key + ":'" + parameter.value + "'";
			else return parameter.key + ":" + parameter.value;
		} else return "";
	}
	
	/**
	 * All three rates are queried with the same argument, 30, and each is formatted to one decimal
	 * with the padding trimmed. The active count is a double, so three services print as 3.0.
	 */
	private void throughput(PrintWriter pw) {
		// Current Throughput Data
		// Active Services
		double activeCount = activeMeter.size();			
		// Arrival Rate
		double arrivalRate = throughputMeter.getArrivalRate(30);
		// Service Rate
		double serviceRate = throughputMeter.getServiceRate(30);
		// Average Response Time
		double aveRespTime = throughputMeter.getAvgElapsedTime(30);
		
		pw.println("[Throughput:]");
		pw.println("Active Service Count: " + activeCount);
		pw.println("Current Arrival Rate(tps) : " + String.format(FIRST_DECIMAL_FORMAT, arrivalRate).trim());
		pw.println("Current Service Rate(tps) : " + String.format(FIRST_DECIMAL_FORMAT, serviceRate).trim());
		pw.println("Average Response Time(ms) : " + String.format(FIRST_DECIMAL_FORMAT, aveRespTime).trim());
		
		pw.println();
		pw.flush();
	}

	/**
	 * Free amounts are computed here as total minus used, so 8192 total and 6000 used gives free:
	 * 2192.0(MB). An exception stops the rest of this section but not the sections after it.
	 */
	private void memory(PrintWriter pw) {
		try {
			float totalSystemMemory = InternalResourceMonitor.getInstance().getSystemMemoryTotal();
			float usedSystemMemory = InternalResourceMonitor.getInstance().getSystemMemoryUsed(); 
			float freeSystemMemory = totalSystemMemory - usedSystemMemory;

			pw.println("[Memory:]");
			pw.println("System Memory(MB) total: " + String.format(FIRST_DECIMAL_UNIT_FORMAT, totalSystemMemory).trim() 
							+ ", used: " + String.format(FIRST_DECIMAL_UNIT_FORMAT, (usedSystemMemory)).trim() 
							+ ", free: " + String.format(FIRST_DECIMAL_UNIT_FORMAT, freeSystemMemory).trim());
			
			// Heapメモリーの現在の割り当て済みのサイズを取得します。
			float totalHeapMemory = InternalResourceMonitor.getInstance().getHeapTotal();

			// Heapメモリーの現在使用されているサイズを取得します。
			float usedHeapMemory = InternalResourceMonitor.getInstance().getHeapUsed();
			
			// Heapメモリーの現在空きのサイズを取得します。
			float freeHeapMemory = totalHeapMemory - usedHeapMemory;
			
			pw.println("Process Memory(MB) total: " + String.format(FIRST_DECIMAL_UNIT_FORMAT, totalHeapMemory).trim() 
							+ ", used: " + String.format(FIRST_DECIMAL_UNIT_FORMAT, (usedHeapMemory)).trim() 
							+ ", free: " + String.format(FIRST_DECIMAL_UNIT_FORMAT, freeHeapMemory).trim());

			pw.println();
			pw.flush();
			
		} catch (Exception exception) {
			Logger.info("I001", "[" + Thread.currentThread().getName() + " - Memory] " + exception.getMessage());
			Logger.debug("I001", exception);
		}
	}

	/**
	 * The whole CPU block is built in one buffer and printed only once every value has been read,
	 * so a failure leaves no partial CPU lines; missing or short system data prints as 0.0 through
	 * CpuDetail.
	 */
	private void cpu(PrintWriter pw) {
		try {
			CpuDetail systemCpuDetail = new CpuDetail(InternalResourceMonitor.getInstance().getSystemCpuDetail());
			StringBuilder sb = new StringBuilder("[CPU:]");
			sb.append(SystemProperty.line_separator);			
			sb.append("System CPU(%): ").append(format(systemCpuDetail.getTotal())).append("% ");
			sb.append("(user: ").append(format(systemCpuDetail.getUser())).append("%, ");
			sb.append("system: ").append(format(systemCpuDetail.getSystem())).append("%, ");
			sb.append("nice: ").append(format(systemCpuDetail.getNice())).append("%, ");
			sb.append("wait: ").append(format(systemCpuDetail.getWait())).append("%, ");
			sb.append("idle: ").append(format(systemCpuDetail.getIdle())).append("%)");
			sb.append(SystemProperty.line_separator);
			sb.append("Process CPU(%) : ").append(format(InternalResourceMonitor.getInstance().getProcCpu())).append("%");
			pw.println(sb.toString());
			pw.println();
			pw.flush();
		} catch (Exception exception) {
			Logger.info("I001", "[" + Thread.currentThread().getName() + " - CPU] " + exception.getMessage());
			Logger.debug("I001", exception);
		}
	}
		
	/**
	 * Formats to width 10 with one decimal and then trims, so 42.16 becomes 42.2.
	 */
	private String format(float value) {
		return String.format("%10.1f", value).trim();
	}
	
	private void baseInformation(PrintWriter pw) {
		pw.println("Dump Time: " + DateUtil.getCurrentTimestampString());
		pw.println("Host Name: " + getHostName());
		pw.println("IP Address: " + getIpAddress());
		pw.println();
		pw.flush();
	}
	
	/**
	 * lastActive is checked and updated before work runs, so a dump that fails still counts toward
	 * the interval.
	 */
	public void dump() {
		if (checkTriggerInterval()) {
			justDump();
		}
	}
	
	/**
	 * Skips the interval check; the max age read from dump_active_service_max_age is applied only
	 * when it falls between 1 and 365.
	 */
	public void justDump() {
		work();

		// サービスダンプ処理で使用したファイルの有効期限から外れたファイルの削除機能を呼び出す
		activeServiceDumpHandler.handleMaxAge(getAgentNameWithPrefix(), ConfigCache.getInt("dump_active_service_max_age"));
	}
	
	/**
	 * dump_trigger_interval is in milliseconds, compared against currentTimeMillis. With 60000 and
	 * a last dump at t, a call at t+30000 returns false and leaves lastActive unchanged, while a
	 * call at t+60000 passes and resets it.
	 */
	private boolean checkTriggerInterval() {
		long now = System.currentTimeMillis();
		
		if (now < (lastActive + ConfigCache.getInt("dump_trigger_interval"))) {
			return false;
		}
		
		lastActive = now;
		return true;
	}
}
