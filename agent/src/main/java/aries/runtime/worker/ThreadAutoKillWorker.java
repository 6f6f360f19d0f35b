package aries.runtime.worker;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileUtil;
import aries.runtime.tracer.ThreadKillErrorRaiser;
import aries.runtime.util.ProcessHandler;
import aries.runtime.util.RunnableHandler;

import java.util.Enumeration;

/**
 * Kills the threads of active services that run longer (enable_long_running_thread_auto_kill,
 * long_running_thread_auto_kill_timeout ms) or use more CPU (enable_cpu_consuming_thread_auto_kill,
 * cpu_consuming_thread_auto_kill_threshold ms) than allowed; also kills a service on request.
 */
public class ThreadAutoKillWorker implements Runnable {
	private static final ThreadAutoKillWorker INSTANCE = new ThreadAutoKillWorker();

	private ThreadAutoKillWorker() {
	}

	public static ThreadAutoKillWorker getInstance() {
		return INSTANCE;
	}

	@Override
	public void run() {
		new RunnableHandler().process(new ProcessHandler() {
			@Override
			public void process() {
				killOverLimit(System.currentTimeMillis());
			}
		});
	}

	void killOverLimit(long now) {
		long timeout = ConfigCache.getBoolean("enable_long_running_thread_auto_kill") ? ConfigCache.getLong("long_running_thread_auto_kill_timeout") : 0;
		long cpuLimit = ConfigCache.getBoolean("enable_cpu_consuming_thread_auto_kill") ? ConfigCache.getLong("cpu_consuming_thread_auto_kill_threshold") : 0;
		if (timeout <= 0 && cpuLimit <= 0) return;

		Enumeration<?> en = ActiveObjectMeter.getInstance().elements();
		while (en.hasMoreElements()) {
			ActiveObject activeObject = (ActiveObject) en.nextElement();
			if (activeObject == null || activeObject.threadAutoKillFeature) continue;

			if ((timeout > 0 && now - activeObject.startTime > timeout)
					|| (cpuLimit > 0 && activeObject.startCpu > 0
						&& ProfileUtil.getThreadCpuTime(activeObject.thread, activeObject.startCpu) > cpuLimit)) {
				activeObject.threadAutoKillFeature = true;
				kill(activeObject, false);
			}
		}
	}

	/**
	 * Raises the kill error on the service, closes its socket (enable_thread_kill_with_socket_close)
	 * and stops its thread; where the VM no longer stops threads, interrupts it.
	 */
	@SuppressWarnings("deprecation")
	public static boolean kill(ActiveObject activeObject, boolean manual) {
		if (activeObject == null || activeObject.thread == null) return false;

		ThreadKillErrorRaiser.raise(activeObject, manual, true);
		Logger.info("I001", "thread kill (" + (manual ? "manual" : "auto") + ") txid=" + activeObject.txid
				+ " thread=" + activeObject.thread.getName() + " service=" + activeObject.serviceName);

		if (activeObject.activeSocket != null && ConfigCache.getBoolean("enable_thread_kill_with_socket_close")) {
			try {
				activeObject.activeSocket.close();
			} catch (Exception e) {
				Logger.debug("I001", e);
			}
		}
		try {
			activeObject.thread.stop();
		} catch (UnsupportedOperationException e) {
			activeObject.thread.interrupt();
		}
		return true;
	}
}
