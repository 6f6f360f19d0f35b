/*
 * Holds one shared snapshot of resource figures: process CPU, heap total and used, system memory
 * total and used, a CPU detail array and an error code. Nothing here measures them; each getter
 * returns whatever the last setter call wrote, or zero or null before any write.
 */
package aries.base;

public class InternalResourceMonitor {
	/**
	 * Starts at 0 and keeps that value until setErrorType is called.
	 */
	private short errorType = 0;
	private float procCpu;
	private float heapTotal;
	private float heapUsed;
	private float systemMemoryTotal;
	private float systemMemoryUsed;
	private float[] systemCpuDetail;
	/**
	 * Created when the class initializes, so getInstance never returns null and every caller reads
	 * and writes the same fields.
	 */
	private static final InternalResourceMonitor INSTANCE = new InternalResourceMonitor();
	/**
	 * Private, so code outside this class cannot create a second instance.
	 */
	private InternalResourceMonitor() {}
	public static InternalResourceMonitor getInstance() {return INSTANCE;}
	public float getProcCpu() {
		return procCpu;
	}

	public void setProcCpu(float procCpu) {
		this.procCpu = procCpu;
	}

	public float getHeapTotal() {
		return heapTotal;
	}

	public void setHeapTotal(float heapTotal) {
		this.heapTotal = heapTotal;
	}

	public float getHeapUsed() {
		return heapUsed;
	}

	public void setHeapUsed(float heapUsed) {
		this.heapUsed = heapUsed;
	}
	
	public float getSystemMemoryTotal() {
		return systemMemoryTotal;
	}

	public void setSystemMemoryTotal(float systemMemoryTotal) {
		this.systemMemoryTotal = systemMemoryTotal;
	}

	public float getSystemMemoryUsed() {
		return systemMemoryUsed;
	}

	public void setSystemMemoryUsed(float systemMemoryUsed) {
		this.systemMemoryUsed = systemMemoryUsed;
	}
	
	public float[] getSystemCpuDetail() {
		return systemCpuDetail;
	}

	/**
	 * Stores the array reference itself, and getSystemCpuDetail hands back that same array, so a
	 * change made through either side shows up on the other.
	 */
	public void setSystemCpuDetail(float[] systemCpuDetail) {
		this.systemCpuDetail = systemCpuDetail;
	}
	
	public void setErrorType(short errorType) {
		this.errorType = errorType;
	}
	
	public short getErrorType() {
		return errorType;
	}
}
