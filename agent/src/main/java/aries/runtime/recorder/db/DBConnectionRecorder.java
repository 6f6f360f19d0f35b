/*
 * Reports connection counts only when StringUtils.isNone treats the configured data source JMX
 * server as none. For data whose oid is not -1, it builds a JDBCConnectionRecord from the
 * ConnectionObjectTrace totals and may add MongoDB trace counts. It then sends the per-name
 * breakdown from ConnectionCounter as raw data and queues the record, both at ESSENTIAL_HIGH
 * priority.
 */
package aries.runtime.recorder.db;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.base.RecordSender;
import aries.base.config.ConfigCache;
import aries.base.sql.ConnectionObjectTrace;
import aries.lang.record.JDBCConnectionRecord;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.runtime.StrictAssociateConfigValue;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.util.ImmutableByteArray;
import aries.util.StringUtils;

public class DBConnectionRecorder implements IPerformanceRecorder {

    /* (非 Javadoc)
     * @see aries.runtime.IPerformanceRecorder#prepare()
     */
    @Override
    public boolean prepare() {
        return true;
    }

    /* (非 Javadoc)
     * @see aries.runtime.IPerformanceRecorder#process(aries.runtime.PerformanceData)
     */
    @Override
    public void process(PerformanceData instance) {

        if (StringUtils.isNone(StrictAssociateConfigValue.getDatasourceJmxServer())) {
            // An oid of -1 skips both the raw counts and the record.
            if (instance.getData().getOid() != -1) {
                JDBCConnectionRecord record = new JDBCConnectionRecord(instance.getData().getOid(), ConnectionObjectTrace.getTotalCount(), ConnectionObjectTrace.getActiveCount());
                enableMongoDBTrace(record);
                // The per-name breakdown is enqueued before the summary record.
                send();
                RecordSender.enqueSending(AgentSendPriority.ESSENTIAL_HIGH, record);
            }
        }
    }

    private void send() {

        ImmutableByteArray immutableByteArray = RawDataFromAgentObject.marshallDBConnectionCounts(ConnectionCounter.getConnectionList());
        // 13: DB connection count data header
        RawDataSender.enqueSending(AgentSendPriority.ESSENTIAL_HIGH, 13, immutableByteArray);
    }

    private void enableMongoDBTrace(JDBCConnectionRecord record) {
        // MongoDB counts need both this flag and enable_mongodb_connection_trace, which
        // ConnectionCounter checks.
        if (!ConfigCache.getBoolean("enable_mongodb_trace")) {
            return;
        }
        //trace mongoDB

        int[] connectionCount = ConnectionCounter.getNullableCountAndAttachToDataSourceRecord(null);
        if (connectionCount != null && connectionCount.length == 2) {
            record.setTotalCount(record.getTotalCount() + connectionCount[0]);
            record.setActiveCount(record.getActiveCount() + connectionCount[1]);
        }

    }

    /* (非 Javadoc)
     * @see aries.runtime.IPerformanceRecorder#interval()
     */
    @Override
    public int interval() {
        return 1;
    }
}
