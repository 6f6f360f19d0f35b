/*
 * Behaves as DataSourceWildFly except that getMaxCount returns the pool's AvailableCount
 * statistic, or -1 when missing or "null", instead of max-pool-size.
 */
package aries.runtime.jmx.datasource;

public class DataSourceWildFly8 extends DataSourceWildFly {

    @Override
    public int getMaxCount(String name) {
        Object count = getDataSourceStatisticsAttribute(name, AVAILABLE_COUNT);
        if (count == null || NULL_STR.equals(count.toString())) {
            return -1;
        }
        return Integer.parseInt(count.toString());
    }

}
