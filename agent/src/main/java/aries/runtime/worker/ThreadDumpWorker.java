package aries.runtime.worker;

import aries.base.AgentSendPriority;
import aries.base.RecordSender;
import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.record.ThreadDumpDataRecord;
import aries.lang.record.ThreadDumpListRecord;
import aries.lang.record.ThreadPerfStack;
import aries.runtime.RuntimeModuleExecutors;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.util.HashUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The thread dump the server asks for (100/50): a ThreadDumpListRecord, then one ThreadDumpDataRecord a second
 * for the given number of seconds. Thread names and stack elements go as agent texts (7, 8) and are named by
 * their hashes; a thread that runs a service carries its service hash and transaction id.
 */
public class ThreadDumpWorker implements Runnable {
	private static final int INTERVAL = 1000;

	private final long dumpid = System.currentTimeMillis();
	private final int count;

	private ThreadDumpWorker(int count) {
		this.count = count;
	}

	public static void request(int seconds) {
		RuntimeModuleExecutors.THREAD_DUMP_PROCESSOR.execute(new ThreadDumpWorker(Math.max(1, seconds)));
	}

	public void run() {
		ThreadDumpListRecord list = new ThreadDumpListRecord();
		list.setTime(dumpid);
		list.setOid(ConfigCache.getInt("agent_id"));
		list.setDumpid(dumpid);
		list.setInterval(INTERVAL);
		list.setCount(count);
		list.setProcName(ManagementFactory.getRuntimeMXBean().getName());
		RecordSender.enqueSending(AgentSendPriority.ESSENTIAL_LOW, list);
		try {
			for (int i = 0; i < count; i++) {
				if (i > 0) Thread.sleep(INTERVAL);
				RecordSender.enqueSending(AgentSendPriority.ESSENTIAL_LOW, dump(i * INTERVAL));
			}
			Logger.info("I001", "Thread dump sent. [dumpid=" + dumpid + ", count=" + count + "]");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	ThreadDumpDataRecord dump(int timeoffset) {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		List<ThreadPerfStack> threads = new ArrayList<ThreadPerfStack>();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			ThreadPerfStack stack = new ThreadPerfStack();
			stack.setName(HashUtil.hash(thread.getName()));
			AgentText.addThreadName(stack.getName(), thread.getName());
			stack.setTid(thread.getId());
			stack.setCpu(bean.isThreadCpuTimeSupported() ? (int) Math.max(0, bean.getThreadCpuTime(thread.getId()) / 1000000L) : 0);
			stack.setStat((byte) thread.getState().ordinal());
			ActiveObject service = ActiveObjectMeter.getInstance().getOrNull(thread);
			if (service != null) {
				stack.setIsService((byte) 1);
				stack.setService(service.serviceHash);
				stack.setTxid(service.txid);
			}
			stack.setStack(AgentText.addThreadStack(entry.getValue()));
			threads.add(stack);
		}
		ThreadDumpDataRecord record = new ThreadDumpDataRecord();
		record.setTime(System.currentTimeMillis());
		record.setOid(ConfigCache.getInt("agent_id"));
		record.setTimeoffset(timeoffset);
		record.setDumpid(dumpid);
		record.setThreadPerfsStacks(threads.toArray(new ThreadPerfStack[0]));
		return record;
	}
}
