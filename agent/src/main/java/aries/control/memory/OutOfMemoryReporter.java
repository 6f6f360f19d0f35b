/*
 * Polls the shared out_of_memory flag in PlatformObjectCounter on each tick. When the flag is set,
 * it records error type 1003 in InternalResourceMonitor, queues error 1003 through ErrorSender and
 * clears the flag, so each raised flag is reported once.
 */
package aries.control.memory;

import aries.base.ErrorSender;
import aries.base.InternalResourceMonitor;
import aries.base.PlatformObjectCounter;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;

public class OutOfMemoryReporter implements ControlCallback {

    @Override
    public boolean isEnabled() {
        return true;
    }


    @Override
    public void apply(RecordValueWriter vw) {
        if (PlatformObjectCounter.out_of_memory) {
            InternalResourceMonitor.getInstance().setErrorType((short) 1003);
            ErrorSender.enqueueSending((short) 1003, 0, 0L, 0);
            PlatformObjectCounter.out_of_memory = false;
        }
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
