/*
 * Wraps a system CPU breakdown array, read in the order user, system, wait, nice, idle; every
 * getter returns 0 when the array is null or has fewer than five entries.
 */
package aries.runtime.worker;

public class CpuDetail {
	public float[] detail = null;
	
	public CpuDetail(float[] detail) {
		this.detail = detail;
	}
	
	public float getUser() {
		if (validation() == false) return 0;
		return detail[0];
	}
	
	public float getSystem() {
		if (validation() == false) return 0;
		return detail[1];
	}
	
	public float getWait() {
		if (validation() == false) return 0;
		return detail[2];
	}
	
	public float getNice() {
		if (validation() == false) return 0;
		return detail[3];
	}
	
	public float getIdle() {
		if (validation() == false) return 0;
		return detail[4];
	}
	
	public float getTotal() {
		if (validation() == false) return 0;
		// The total sums the first four entries, so idle is left out.
		return detail[0] + detail[1] + detail[2] + detail[3]; 
	}
	
	private boolean validation() {
		if (detail == null) return false;
		if (detail.length < 5) return false;
		return true;
	}
}
