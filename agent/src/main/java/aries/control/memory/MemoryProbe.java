package aries.control.memory;

/**
 * Implementations here return -1 or 0 when a value cannot be read.
 */
public interface MemoryProbe {
	long getTotalMemory();
	long getFreeMemory();
	
	/**
	 * The resident memory size (RSS)
	 */
    long getProcessMemory();
}
