/*
 * Reports whether the agent control state is active. It does so only when the version recorded for
 * the given key is at least 2, the agent is active and a data-server session exists. The value is
 * queued under id 25 as a losable high-priority raw message and does not go through the record
 * writer.
 */
package aries.control.keyed;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.control.VersionTable;
import aries.control.state.AgentControlState;
import aries.control.marshal.Marshallers;
import aries.control.session.DataServerSessionManager;

public class KeyedReporter implements ControlCallback {

    private final String key;

    public KeyedReporter(String key) {
        this.key = key;
    }

    @Override
    public boolean isEnabled() {
        return VersionTable.isVersionAtLeast(key,  (short) 2);
    }

    @Override
    public void apply(RecordValueWriter vw) {

        // Both conditions are read fresh on every call, so if the session goes away between ticks,
        // nothing is queued.
        if (!canSend())
            return;

        RawDataSender.enqueSending(
                AgentSendPriority.LOSABLE_HIGH,
                25,
                Marshallers.marshallBoolean(AgentControlState.isActive())
        );

    }

    boolean canSend() {

        if (!AgentControlState.isActive())
            return false;

        // a current session must exist
        return DataServerSessionManager.currentSession.get() != null;
    }

    @Override
    public int getPriority() {
        return 60;
    }

}
