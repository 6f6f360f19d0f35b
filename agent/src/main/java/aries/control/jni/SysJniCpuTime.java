package aries.control.jni;

/**
 * CPU time counters (clock ticks) of the system or of the process, filled by the native library.
 */
public class SysJniCpuTime {
    public long user;
    public long system;
    public long nice;
    public long wait;
    public long idle;

    public SysJniCpuTime Substract(SysJniCpuTime before) {
        SysJniCpuTime delta = new SysJniCpuTime();
        delta.user = user - before.user;
        delta.system = system - before.system;
        delta.nice = nice - before.nice;
        delta.wait = wait - before.wait;
        delta.idle = idle - before.idle;
        return delta;
    }

    public long GetTotalCpuTime() {
        return user + system + nice + wait + idle;
    }

    /** The busy share of the total time, in percent (0 when no time passed). */
    public float GetCpuUsage() {
        long total = GetTotalCpuTime();
        return total <= 0 ? 0 : 100f * (total - idle) / total;
    }
}
