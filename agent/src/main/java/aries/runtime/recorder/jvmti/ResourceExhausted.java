/*
 * Turns the exhausted-resource bit flags read through JvmTiJni into a readable message and reports
 * each distinct message once as an agent error; prepare() succeeds only when JvmTiJni.INIT_OK is
 * true.
 */
package aries.runtime.recorder.jvmti;

import aries.control.jni.JvmTiJni;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.runtime.tracer.AgentText;
import aries.util.HashUtil;
import aries.util.StringSet;

@Deprecated
public class ResourceExhausted implements IPerformanceRecorder {

    private final StringSet notified = new StringSet();

    @Override
    public boolean prepare() {
        return JvmTiJni.INIT_OK;
    }

    @Override
    public void process(PerformanceData instance) {
        String message = makeMessage(JvmTiJni.getExaustedResourceInfo());
        // An empty message (flag 0) is skipped, and notified remembers every reported message, so
        // a repeated flag combination is reported only once.
        if (message.length() > 0 && !notified.contains(message)) {
            int errHash = HashUtil.hash(message);
            AgentText.addError(errHash, message);
            notified.put(message);
        }
    }

    @Override
    public int interval() {
        return 1;
    }

    /**
     * Bits 0, 1 and 2 add OOM, JAVA HEAP and THREAD, and a trailing separator is cut: flag 3 gives
     * "OOM, JAVA HEAP", flag 5 gives "OOM, THREAD".
     */
    private String makeMessage(int flag) {
        String message = "";
        if ( (flag & 0x01) == 1) {
            message += "OOM, ";
        }
        if ( (flag >> 1 & 0x01) == 1) {
            message += "JAVA HEAP, ";
        }
        if ( (flag >> 2 & 0x01) == 1) {
            message += "THREAD";
        }
        if (message.endsWith(", ")) {
            message = message.substring(0, message.lastIndexOf(", "));
        }
        return message;
    }


}
