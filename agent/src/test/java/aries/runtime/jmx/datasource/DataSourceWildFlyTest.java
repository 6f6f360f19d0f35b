package aries.runtime.jmx.datasource;

import aries.runtime.recorder.db.DataSourceMonitor;

/** The cases of DataSourceJBoss7FromWebTest against the WildFly monitor, which reads the same management API. */
class DataSourceWildFlyTest extends DataSourceJBoss7FromWebTest {
    @Override
    DataSourceMonitor monitor() {
        return new DataSourceWildFly();
    }
}
