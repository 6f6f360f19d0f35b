package aries.control.jni;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SysJniCpuTimeTest {

    @Test
    void usageIsTheBusyShareOfTheTimeBetweenTwoSamples() {
        SysJniCpuTime before = time(100, 50, 0, 10, 840);
        SysJniCpuTime after = time(160, 70, 0, 10, 860);

        SysJniCpuTime delta = after.Substract(before);
        assertEquals(100, delta.GetTotalCpuTime());
        assertEquals(80f, delta.GetCpuUsage(), 0.001f);
        assertEquals(0f, before.Substract(before).GetCpuUsage(), 0.001f);
    }

    private static SysJniCpuTime time(long user, long system, long nice, long wait, long idle) {
        SysJniCpuTime time = new SysJniCpuTime();
        time.user = user;
        time.system = system;
        time.nice = nice;
        time.wait = wait;
        time.idle = idle;
        return time;
    }
}
