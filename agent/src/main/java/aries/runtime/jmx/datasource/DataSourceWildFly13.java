/*
 * Inherits every behaviour of DataSourceWildFly unchanged, adding nothing of its own.
 */
package aries.runtime.jmx.datasource;

public class DataSourceWildFly13 extends DataSourceWildFly {

}
