/*
 * Contract for CPU readers: each returns a percentage, or a negative value when no reading is
 * available.
 */
package aries.control.cpu;

public interface CpuCollector {
	public float getProcessCpu() ; // in %
	public float getSystemCpu(float[] cpuLoadBuffer); // in %
}
