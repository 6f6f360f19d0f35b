/*
 * Forwards a performance snapshot to the wrapped recorder only when at least interval() seconds
 * have passed since the last forward. A negative interval counts as one second, and zero forwards
 * every call.
 */
package aries.runtime.recorder;

import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;

class PerformanceRecorderProxy {
	private final IPerformanceRecorder recorder;
	private long lastTime;
	
	PerformanceRecorderProxy(IPerformanceRecorder recorder){
		this.recorder = recorder;
	}
	
	void process(PerformanceData instance){
		int interval = recorder.interval();
		if (interval < 0) interval = 1;
		
		long now = System.currentTimeMillis();
		if (now - lastTime >= interval*1000){
			lastTime = now;
			recorder.process(instance);
		}
	}
}
