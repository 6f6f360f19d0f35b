/*
 * Queues, on every call, one stamp per garbage collector that pairs its name with its cumulative
 * collection time in milliseconds. The list goes out as an essential high-priority message under
 * id 19. Unlike GcCountReporter, it keeps no baseline and sends on the first call.
 */
package aries.control.memory;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.control.marshal.Marshallers;
import aries.control.resource.ResourceStamp;
import aries.util.JMXManagementFactory;

import java.lang.management.GarbageCollectorMXBean;
import java.util.List;

public class GcTimeReporter implements ControlCallback {

    private List gcBeans = JMXManagementFactory.getGarbageCollectorMXBeansOrNull();

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void apply(RecordValueWriter vw) {
        // When the bean list is missing, it is fetched again and nothing is sent this tick.
        if (gcBeans == null){
            gcBeans = JMXManagementFactory.getGarbageCollectorMXBeansOrNull();
            return;
        }
        // Stamp index i matches bean index i, so the order of the list is the order of the beans.
        ResourceStamp[] stamps = new ResourceStamp[gcBeans.size()];

        for (int i = 0; i < gcBeans.size(); ++i) {
            GarbageCollectorMXBean bean = (GarbageCollectorMXBean) gcBeans.get(i);
            stamps[i] = new ResourceStamp(bean.getName(), bean.getCollectionTime());

        }

        RawDataSender.enqueSending(
                AgentSendPriority.ESSENTIAL_HIGH,
                19,
                Marshallers.marshallEntries(stamps)
        );
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
