package aries.runtime;

import aries.lang.FLOAT;
import aries.lang.INT;
import aries.lang.TYPE;
import aries.lang.record.RealtimeObjectRecord;

public class PerformanceData {
	private RealtimeObjectRecord packet;
	
	public PerformanceData(RealtimeObjectRecord packet) {
		this.packet = packet;
	}
	
	public RealtimeObjectRecord getData() {
		return packet;
	}
	
	public void set(short metricId, float value) {
		packet.putValue(metricId, new FLOAT(value));
	}

	public void set(short metricId, int value) {
		packet.putValue(metricId, new INT(value));
	}
	
	public void set(short metricId, TYPE value) {
		packet.putValue(metricId, value);
	}
}
