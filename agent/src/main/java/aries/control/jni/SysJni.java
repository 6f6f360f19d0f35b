/*
 * Wraps native system metrics from SysJniImpl, passing INIT_OK to Assertion.check before each
 * call. A CPU figure comes straight from native code when that value is non-negative. Otherwise it
 * is derived from the difference to a sample kept from an earlier call. getSysCpu and
 * getPhysicalSysCpu share one stored sample, and getProcCpu keeps its own pair, so results depend
 * on the order and spacing of calls.
 */
package aries.control.jni;

import aries.util.Assertion;

public class SysJni {
    /**
     * Copied once from SysJniImpl in the static initializer.
     */
    static boolean INIT_OK;
    private static SysJniCpuTime lastProcTime = null;
    private static SysJniCpuTime lastSysTime = null;
    /**
     * Baseline shared by getSysCpu and getPhysicalSysCpu; whichever of them falls back to deltas
     * replaces it.
     */
    private static SysJniCpuTime lastSysCpuTime = null;

    static {
        INIT_OK = SysJniImpl.INIT_OK;
    }

    public static int getPid() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getPid();
    }

    static int getNCpu() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getNCpu();
    }

    public static long getSysMem() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getSysMem();
    }

    public static long getSysFreeMem() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getSysFreeMem();
    }

    public static long getProcMem() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getProcMem();
    }

    public static int kill3() {
        Assertion.check(INIT_OK);
        return SysJniImpl.kill3();
    }

    public static long getCurrentThreadCpuTime() {
        Assertion.check(INIT_OK);
        return SysJniImpl.getCurrentThreadCpuTime();
    }

    /**
     * Fills ratios[0..4] with user, system, nice, wait and idle, each divided by the delta's
     * total, so ratios needs at least five slots. A zero total gives NaN or Infinity rather than
     * an exception.
     */
    private static float computeCpuUsage(float[] ratios, SysJniCpuTime last, SysJniCpuTime cur) {
        SysJniCpuTime delta = cur.Substract(last);
        float totalTime = delta.GetTotalCpuTime();
        ratios[0] = delta.user / totalTime;
        ratios[1] = delta.system / totalTime;
        ratios[2] = delta.nice / totalTime;
        ratios[3] = delta.wait / totalTime;
        ratios[4] = delta.idle / totalTime;
        return delta.GetCpuUsage();
    }

    private static void fillCpuRatios(float[] ratios, SysJniCpuTime cur) {
        float totalTime = cur.user + cur.system + cur.nice + cur.wait + cur.idle;
        // With a zero total the ratios keep their previous contents.
        if (totalTime > 0) {
            ratios[0] = cur.user / totalTime;
            ratios[1] = cur.system / totalTime;
            ratios[2] = cur.nice / totalTime;
            ratios[3] = cur.wait / totalTime;
            ratios[4] = cur.idle / totalTime;
        }
    }

    static float getSysCpu(float[] ratios) {
        Assertion.check(INIT_OK);
        SysJniCpuTime sysTime = new SysJniCpuTime();
        float usage = SysJniImpl.getSysCpu(sysTime);
        return updateCpuUsage(ratios, usage, sysTime);
    }

    static float getPhysicalSysCpu(float[] ratios) {
        Assertion.check(INIT_OK);
        SysJniCpuTime sysTime = new SysJniCpuTime();
        float usage = SysJniImpl.getPhysicalSysCpu(sysTime);
        return updateCpuUsage(ratios, usage, sysTime);
    }

    // A negative native usage means it has to be derived from the delta to the previous sample.
    private static float updateCpuUsage(float[] ratios, float usage, SysJniCpuTime sysTime) {
        if (usage >= 0) {
            fillCpuRatios(ratios, sysTime);
            return usage;
        }
        // The first fallback sample only becomes the baseline. The call returns -1 and leaves
        // ratios untouched.
        if (lastSysCpuTime == null) {
            lastSysCpuTime = sysTime;
            return -1;
        }
        usage = computeCpuUsage(ratios, lastSysCpuTime, sysTime);
        lastSysCpuTime = sysTime;
        return usage;
    }

    /**
     * A direct native answer is returned without refreshing lastProcTime or lastSysTime, so a
     * later fallback measures from the older samples.
     */
    public static float getProcCpu() {
        Assertion.check(INIT_OK);
        SysJniCpuTime procTime = new SysJniCpuTime();
        float ret = SysJniImpl.getProcCpu(procTime);
        if (ret >= 0) {
            return ret;
        }
        SysJniCpuTime sysTime = new SysJniCpuTime();
        // Only the filled sample is used. The returned usage is ignored, and lastSysCpuTime is not
        // touched.
        SysJniImpl.getSysCpu(sysTime);

        float cpuUsage = 0;
        // The first fallback call only stores the samples and returns 0.
        if (lastProcTime != null && lastSysTime != null) {
            SysJniCpuTime sysDeltaNow = sysTime.Substract(lastSysTime);
            long totalSysTime = sysDeltaNow.GetTotalCpuTime();
            SysJniCpuTime procDeltaTime = procTime.Substract(lastProcTime);
            // Idle is excluded from process time. For example, 100 used against a system total of
            // 400 gives 100 * 0.25 = 25.0. The float cast keeps long division from truncating that
            // ratio to 0.
            long totalUsedTime = procDeltaTime.user + procDeltaTime.system + procDeltaTime.nice + procDeltaTime.wait;
            cpuUsage = 100 * (totalUsedTime / (float) totalSysTime);
        }
        lastProcTime = procTime;
        lastSysTime = sysTime;
        return cpuUsage;
    }
}
