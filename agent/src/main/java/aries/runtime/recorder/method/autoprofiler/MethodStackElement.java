/*
 * One stack frame held as class and method name, with the live time credited to it. equals and
 * hashCode ignore the time, so contains finds a method whatever its time. toString gives the
 * "class method" line used as the profiling key and for ignore matching, and toString(true)
 * appends the time, as in "a.B run 5000 ms".
 */
package aries.runtime.recorder.method.autoprofiler;

public class MethodStackElement {
	public String className;
	public String methodName;
	public long liveTimeMillis;
	public boolean firstDump;

	public MethodStackElement(String className, String methodName) {
		this.className = className;
		this.methodName = methodName;
	}

	public MethodStackElement(String className, String methodName, boolean firstDump) {
		this(className, methodName);
		this.firstDump = firstDump;
	}

	/**
	 * Time accumulates, so repeated calls add up: 3000 then 2000 gives 5000.
	 */
	public void addLiveTimeMillis(long timeMillis) {
		this.liveTimeMillis += timeMillis;
	}
	
	@Override
	public boolean equals(Object obj) {
		MethodStackElement methodStackElement = (MethodStackElement)obj;
		if (methodStackElement.className.equals(className) && methodStackElement.methodName.equals(methodName)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + className.hashCode();
		result = 31 * result + methodName.hashCode();
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(className);
		sb.append(' ');
		sb.append(methodName);
		return sb.toString();
	}
	
	public String toString(boolean includeLiveTimeMillis) {
		if (includeLiveTimeMillis) {
			return toString() + " " + liveTimeMillis + " ms";
		} else {
			return toString();
		}
	}
}
