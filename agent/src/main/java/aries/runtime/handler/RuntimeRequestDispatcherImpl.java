package aries.runtime.handler;

import aries.base.IRequestDispatcher;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.BOOL;
import aries.lang.BYTE;
import aries.lang.BoundParameterSerializer;
import aries.lang.GeneralSerializer;
import aries.lang.INT;
import aries.lang.InlineParameterSerializer;
import aries.lang.LONG;
import aries.lang.LONG_BYTES;
import aries.lang.ObjectSerializer;
import aries.lang.SHORT;
import aries.lang.STRING;
import aries.lang.TABLE;
import aries.lang.TINY_BYTES;
import aries.lang.TMAP;
import aries.lang.TYPE;
import aries.lang.TypeUtil;
import aries.lang.profile.PiExternalCall;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.StatusAbbreviationDef;
import aries.runtime.worker.ActiveServiceDumpHandler;
import aries.runtime.worker.ServiceDumpWorker;
import aries.runtime.worker.ThreadAutoKillWorker;
import aries.runtime.worker.ThreadDumpWorker;
import aries.util.BytesFromImmutableByteArray;
import aries.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.Enumeration;

/**
 * The runtime module's remote commands: agent control (100: GC, thread dump, service dumps, memory dump) and
 * active services (500: list, detail, the profile not yet sent, kill, interrupt, priority, suspend, resume).
 * Requests name an active service by its thread hash ("thread") and transaction id ("txid").
 */
public class RuntimeRequestDispatcherImpl implements IRequestDispatcher {
	private static final RuntimeRequestDispatcherImpl INSTANCE = new RuntimeRequestDispatcherImpl();

	private final ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();
	private final ActiveServiceDumpHandler dumpHandler = new ActiveServiceDumpHandler();

	private RuntimeRequestDispatcherImpl() {
	}

	public static RuntimeRequestDispatcherImpl getInstance() {
		return INSTANCE;
	}

	public byte[] process(CommandRequest request) throws NotAvailableCommandException {
		switch (request.level1Key) {
			case 100:
				return agentControl(request.level2Key, request.body);
			case 500:
				return activeService(request.level2Key, request.body);
			case 120:
				// config changes (102, 107) are applied by the control module through ModuleManager.apply()
				return null;
			default:
				throw new NotAvailableCommandException();
		}
	}

	private byte[] agentControl(int level2Key, byte[] body) throws NotAvailableCommandException {
		switch (level2Key) {
			case 10:
				System.gc();
				return new BOOL(true).toBytes();
			case 50:
				ThreadDumpWorker.request(param(body).intValue("time"));
				return new BOOL(true).toBytes();
			case 60:
				ServiceDumpWorker.getInstance().justDump();
				return new BOOL(true).toBytes();
			case 61:
				return serviceDumpList().toBytes();
			case 62: {
				File file = findDumpFile(param(body).stringValue("fileName"));
				return file == null ? null : new LONG_BYTES(read(file)).toBytes();
			}
			case 63: {
				File file = findDumpFile(param(body).stringValue("fileName"));
				return new BYTE(file != null && file.delete()).toBytes();
			}
			case 66:
				return new BOOL(memoryDump()).toBytes();
			default:
				throw new NotAvailableCommandException();
		}
	}

	@SuppressWarnings("deprecation")
	private byte[] activeService(int level2Key, byte[] body) throws NotAvailableCommandException {
		if (level2Key == 11) {
			return activeServiceList().toBytes();
		}
		TMAP param = param(body);
		ActiveObject activeObject = activeObjectMeter.findByThreadIdWithTxid(param.intValue("thread"), param.longValue("txid"));
		if (level2Key == 20 || level2Key == 21) {
			return (activeObject == null ? new TMAP() : detail(activeObject, System.currentTimeMillis())).toBytes();
		}
		if (level2Key == 51) {
			return activeObject == null ? null : new LONG_BYTES(BytesFromImmutableByteArray.create(
					RawDataFromAgentObject.marshallProfileItems(activeObject.remain()))).toBytes();
		}
		boolean done = activeObject != null && activeObject.thread != null;
		try {
			switch (level2Key) {
				case 30:
					done = ThreadAutoKillWorker.kill(activeObject, true);
					break;
				case 60:
					if (done) activeObject.thread.interrupt();
					break;
				case 70: {
					int priority = param.intValue("priority");
					done = done && priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY;
					if (done) activeObject.thread.setPriority(priority);
					break;
				}
				case 80:
					if (done) {
						activeObject.thread.suspend();
						activeObject.threadSuspended = true;
					}
					break;
				case 90:
					if (done) {
						activeObject.thread.resume();
						activeObject.threadSuspended = false;
					}
					break;
				default:
					throw new NotAvailableCommandException();
			}
		} catch (UnsupportedOperationException e) {
			Logger.info("I001", "thread control " + level2Key + " is not supported by this VM");
			done = false;
		}
		return new BOOL(done).toBytes();
	}

	private static TMAP param(byte[] body) {
		if (body == null || body.length == 0) return new TMAP();
		TYPE type = TypeUtil.next(body, 0);
		return type instanceof TMAP ? (TMAP) type : new TMAP();
	}

	private TABLE serviceDumpList() {
		TABLE table = new TABLE(new String[] { "fileName", "size", "lastModified" });
		for (File file : dumpHandler.getFiles()) {
			table.add(new TYPE[] { new STRING(file.getName()), new LONG(file.length()), new LONG(file.lastModified()) });
		}
		table.putProperty("ip", new STRING(localAddress()));
		table.putProperty("dir", new STRING(dumpHandler.getDumpDirAbsolutePath()));
		table.putProperty("agent_id", new STRING(ConfigCache.getValue("agent_id")));
		table.putProperty("short_name", new STRING(ConfigCache.getValue("inst_id")));
		return table;
	}

	/** Only a file the dump folder lists: a name cannot reach outside it. */
	private File findDumpFile(String fileName) {
		if (fileName == null) return null;
		for (File file : dumpHandler.getFiles()) {
			if (file.getName().equals(fileName)) return file;
		}
		return null;
	}

	private static byte[] read(File file) {
		byte[] buf = new byte[(int) file.length()];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int n = 0;
			while (n < buf.length) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0) break;
				n += r;
			}
			return buf;
		} catch (IOException e) {
			Logger.info("I001", e);
			return new byte[0];
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/** A heap dump (.hprof) of live objects in service_dump_dir, through the HotSpot diagnostic MBean. */
	private boolean memoryDump() {
		String file = ConfigCache.getValue("service_dump_dir") + File.separator + "memory_dump_"
				+ ConfigCache.getValue("agent_name").replaceAll(":", "-") + "_" + DateUtil.getCurrentYYYYMMDD() + "_"
				+ DateUtil.getCurrentTimeString() + ".hprof";
		try {
			Class<?> type = Class.forName("com.sun.management.HotSpotDiagnosticMXBean");
			Object bean = ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(),
					"com.sun.management:type=HotSpotDiagnostic", type);
			type.getMethod("dumpHeap", String.class, boolean.class).invoke(bean, file, Boolean.TRUE);
			Logger.info("I001", "Memory dump generated. [" + file + "]");
			return true;
		} catch (Throwable t) {
			Logger.info("I001", "Memory dump failed: " + t);
			return false;
		}
	}

	/** runningMode 1 while a SQL statement runs (runningHash its hash), 2 while an external call runs; times in ms. */
	private TABLE activeServiceList() {
		TABLE table = new TABLE(new String[] { "txid", "thread", "serviceName", "startTime", "elapsed", "state", "sqlCount", "fetchCount",
				"serviceHash", "wmonid", "ipaddr", "cpuTime", "statusCode", "runningMode", "runningHash", "runningTime",
				"runningDataSourceName", "runningConnectionName" });
		long now = System.currentTimeMillis();
		Enumeration<?> en = activeObjectMeter.elements();
		while (en.hasMoreElements()) {
			ActiveObject o = (ActiveObject) en.nextElement();
			if (o == null) continue;
			int elapsed = (int) Math.max(0, now - o.startTime);
			PiExternalCall externalCall = o.externalCall;
			byte runningMode = (byte) (o.jdbc.sqlHash != 0 ? 1 : externalCall != null ? 2 : 0);
			table.add(new TYPE[] { new LONG(o.txid), new INT(o.threadHash), new STRING(o.serviceName), new LONG(o.startTime),
					new LONG(elapsed), new STRING(StatusAbbreviationDef.names.getName(o.activeServiceStatusCode)),
					new INT(o.jdbc.sqlCount), new INT(o.jdbc.fetchCount), new INT(o.serviceHash), new LONG(o.wmonid),
					new TINY_BYTES(o.ipaddr == null ? new byte[0] : o.ipaddr),
					new INT(o.startCpu > 0 ? ProfileUtil.getThreadCpuTime(o.thread, o.startCpu) : 0), new INT(o.activeServiceStatusCode),
					new BYTE(runningMode), new INT(runningMode == 1 ? o.jdbc.sqlHash : runningMode == 2 ? externalCall.namingHash : 0),
					new INT(runningMode == 1 ? Math.max(0, elapsed - o.jdbc.sqlStartTime) : runningMode == 2 ? Math.max(0, elapsed - externalCall.stime) : 0),
					new STRING(o.jdbc.runningDataSourceName), new STRING(o.jdbc.runningConnectionName) });
		}
		return table;
	}

	/** The keys the view's active service detail reads. */
	private TMAP detail(ActiveObject o, long now) {
		long elapsed = Math.max(0, now - o.startTime);
		TMAP map = new TMAP();
		map.put("captureTime", new LONG(now));
		map.put("txid", new LONG(o.txid));
		map.put("agentStartTime", new LONG(o.startTime));
		map.put("elapsed", new LONG(elapsed));
		map.put("serviceName", new STRING(o.serviceName));
		map.put("threadName", new STRING(o.thread == null ? "" : o.thread.getName()));
		map.put("state", new STRING(StatusAbbreviationDef.names.getName(o.activeServiceStatusCode)));
		map.put("errorCode", new SHORT(o.errorTypeOrZero));
		map.put("threadSuspended", new STRING(String.valueOf(o.threadSuspended)));
		map.put("cpuTime", new LONG(o.startCpu > 0 ? ProfileUtil.getThreadCpuTime(o.thread, o.startCpu) : 0));
		map.put("stack", new STRING(o.thread == null ? "" : ThreadStack.toString(o.thread.getStackTrace())));
		map.put("browser", new STRING(o.browserInfo));
		map.put("httpMethod", new STRING(o.httpMethod));
		map.put("httpQuery", new STRING(o.httpQuery));
		map.put("login", new STRING(o.login));
		map.put("guid", new STRING(o.guid));
		if (o.ipaddr != null) map.put("ipaddr", new TINY_BYTES(o.ipaddr));

		map.put("sqlHash", new STRING(Integer.toString(o.jdbc.sqlHash)));
		map.put("sqlCount", new INT(o.jdbc.sqlCount));
		map.put("sqlTime", new LONG(o.jdbc.sqlTime));
		map.put("fetchCount", new INT(o.jdbc.fetchCount));
		map.put("dbc", new STRING(o.jdbc.runningDataSourceName.length() > 0 ? o.jdbc.runningDataSourceName : o.jdbc.runningConnectionName));
		if (o.jdbc.dbSessionId > -1) map.put("dbSessionId", new LONG(o.jdbc.dbSessionId));
		if (o.jdbc.sqlHash != 0) {
			map.put("sqlCurTime", new LONG(Math.max(0, elapsed - o.jdbc.sqlStartTime)));
			if (o.jdbc.sql != null) map.put("sql", new STRING(o.jdbc.sql));
			if (o.jdbc.inlineParameters != null) {
				map.put("sqlInlineParameters", new LONG_BYTES(serialize(o.jdbc.inlineParameters, InlineParameterSerializer.INSTANCE)));
			}
			if (o.jdbc.boundParameters != null) {
				map.put("sqlBoundParameters", new LONG_BYTES(serialize(o.jdbc.boundParameters, BoundParameterSerializer.INSTANCE)));
			}
		}

		map.put("externalCallType", new STRING(Byte.toString(o.externalCallType)));
		map.put("externalCallCount", new INT(o.externalCallCount));
		map.put("externalCallTime", new LONG(o.externalCallTime));
		if (o.externalCall != null) {
			map.put("externalCallHash", new INT(o.externalCall.namingHash));
			map.put("externalCallCurTime", new LONG(Math.max(0, elapsed - o.externalCall.stime)));
		}
		return map;
	}

	private static <T> byte[] serialize(T[] array, ObjectSerializer<T> serializer) {
		byte[] out = new byte[GeneralSerializer.getArrayByteLength(array, serializer)];
		GeneralSerializer.writeArray(out, new INT(0), array, serializer);
		return out;
	}

	private static String localAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}
}
