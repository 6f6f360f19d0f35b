/*
 * Stores the arrival rate measured over a 30-second window under key 601. interval() returns 1, so
 * a PerformanceRecorderProxy wrapping this recorder forwards a new value about once a second.
 */
package aries.runtime.recorder.active;

import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.runtime.tracer.AgentThroughputMeter;

public class AgentThroughtput implements IPerformanceRecorder {
	private static final int INTERVAL = 30;
    private final AgentThroughputMeter agentThroughputMeter = AgentThroughputMeter.getInstance();

	@Override
	public boolean prepare() {
		return true;
	}
	
	@Override
	public void process(final PerformanceData performanceData){
		performanceData.set((short) 601, agentThroughputMeter.getArrivalRate(INTERVAL));
	}

	@Override
	public int interval() {
		return 1;
	}

}
