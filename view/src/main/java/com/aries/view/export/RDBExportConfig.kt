package com.aries.view.export

/**
 * A configuration class for exporting data to a relational database (RDB).
 *
 * @property connection The connection details to the RDB.
 * @property instanceMetric The configuration for instance metrics, or null if not specified.
 * @property domainMetric The configuration for domain metrics, or null if not specified.
 * @property applicationByDomainMetric The configuration for application metrics by domain, or null if not specified.
 * @property applicationByInstanceMetric The configuration for application metrics by instance, or null if not specified.
 * @property transaction The configuration for transactions, or null if not specified.
 * @property batchMinuteOffsetInDay The minute offset in the day for batch processing.
 * @property dailyTransactionTable Whether to use a daily transaction table.
 */
data class RDBExportConfig(
    val connection: Connection,
    val instanceMetric: Category?,
    val domainMetric: Category?,
    val applicationByDomainMetric: Application?,
    val applicationByInstanceMetric: Application?,
    val transaction: Category?,
    val batchMinuteOffsetInDay: Int,
    val dailyTransactionTable: Boolean
) {
    /**
     * Represents a container for connection details to an RDB (Relational Database).
     *
     * @property driverClassName The fully qualified name of the JDBC driver class used for the connection.
     * @property url The URL that specifies the location and type of the database to connect to.
     * @property user The username used to authenticate the connection to the database, or null if not required.
     * @property password The password used to authenticate the connection to the database, or null if not required.
     */
    data class Connection(
        val driverClassName: String,
        val url: String,
        val user: String?,
        val password: Password?
    )

    /**
     * Represents the interval of time for a particular event or action.
     *
     * @property code A string representation of the interval.
     */
    enum class Interval(val code: String) {
        /**
         * Renaming a constant does not change its printed text, but editing a code string does.
         * Interval.valueOf still matches constant names, so valueOf("D1") works while
         * valueOf("1day") throws IllegalArgumentException. Parsing a code needs a lookup over
         * entries by code.
         */
        D1("1day"),  // 1 day
        H1("1hour");  // 1 hour

        /**
         * Returning the code instead of the constant name means string templates, concatenation
         * and println produce "1day" or "1hour", not "D1" or "H1". The name property is unaffected
         * and still gives "D1" or "H1".
         */
        override fun toString(): String {
            return code
        }
    }

    /**
     * This class represents an application with a specific category and intervals.
     *
     * @property category The Category object representing the application.
     * @property interval A Set of Interval objects representing the intervals for the application.
     */
    data class Application(
        val category: Category,
        val interval: Set<Interval>
    )

    /**
     * This class represents a category that contains a set of domain IDs.
     *
     * @property domainIds A Set containing the unique IDs of the domains related to the category.
     * @property batch A Boolean indicating whether the data for this category should be batched.
     */
    data class Category(
        val domainIds: Set<Short>,
        val batch: Boolean
    )
}
