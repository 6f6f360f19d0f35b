/*
 * On each tick, takes the space-info map from its own FileSystemSpaceMonitor and turns it into
 * sorted ResourceKey entries through StatsCollector. The marshalled list is queued as an essential
 * high-priority message under id 22, and nothing is written to the record writer.
 */
package aries.control.stats;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.control.marshal.Marshallers;
import aries.control.resource.ResourceKey;
import aries.control.util.FileSystemSpaceMonitor;
import aries.lang.TMAP;

public class StatsReporter implements ControlCallback {

    private final FileSystemSpaceMonitor store;

    public StatsReporter() {
        // Each reporter owns a separate monitor, created once here and reused on every tick.
        this.store = new FileSystemSpaceMonitor();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void apply(RecordValueWriter vw) {

        final TMAP stats = store.getSpaceInfo();
        ResourceKey[] keys = (ResourceKey[]) StatsCollector.statsFunction.get(stats);

        RawDataSender.enqueSending(
                AgentSendPriority.ESSENTIAL_HIGH,
                22,
                Marshallers.marshallStats(keys)
        );

    }

    @Override
    public int getPriority() {
        return 60;
    }

}
