/*
 * Sums collection count and collection time over all garbage-collector beans and queues both
 * cumulative totals as essential high-priority messages: count under id 18 and time under id 17.
 * Sending starts only after a call has seen a nonzero total time.
 */
package aries.control.memory;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.base.util.RawDataMarshaller;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.util.JMXManagementFactory;

import java.lang.management.GarbageCollectorMXBean;
import java.util.Iterator;
import java.util.List;

public class GcCountReporter implements ControlCallback {

    private List gcBeans = JMXManagementFactory.getGarbageCollectorMXBeansOrNull();
    private long lastGcTime = 0L;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void apply(RecordValueWriter vw) {
        // If the JMX bean list was unavailable, it is fetched again and this tick is skipped.
        if (gcBeans==null){
            gcBeans = JMXManagementFactory.getGarbageCollectorMXBeansOrNull();
            return;
        }
        long gcCount = 0L;
        long gcTime = 0L;
        // Both totals are cumulative since JVM start and are not deltas between ticks.
        for (Iterator iterator = gcBeans.iterator(); iterator.hasNext();) {
            GarbageCollectorMXBean gcBean = (GarbageCollectorMXBean) iterator.next();
            gcTime += gcBean.getCollectionTime();
            gcCount+= gcBean.getCollectionCount();
        }

        // Example: summed times of 0, 0, 40 and 55 ms on four calls send only on the fourth. The
        // first nonzero total, 40, is stored as the baseline, and the following call sends 55.
        if (lastGcTime == 0L) {
            lastGcTime = gcTime;
            return;
        }

        RawDataSender.enqueSending(
                AgentSendPriority.ESSENTIAL_HIGH,
                18,
                RawDataMarshaller.marshallShrankInt64(gcCount)
        );
        RawDataSender.enqueSending(
                AgentSendPriority.ESSENTIAL_HIGH,
                17,
                RawDataMarshaller.marshallShrankInt64(gcTime)
        );

        lastGcTime = gcTime;
    }

    @Override
    public int getPriority() {
        return 1;
    }

}
