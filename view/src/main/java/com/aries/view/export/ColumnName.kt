/*
 * Holds the column name strings for exported statistic tables as compile-time constants, so code
 * in this module refers to each column through one shared name.
 */
package com.aries.view.export

internal object ColumnName {
    const val domainId = "domain_id"
    const val instanceId = "instance_id"
    const val startTimeString = "start_time_string"
    const val applicationName = "application_name"
    const val transactionCount = "transaction_count"
    const val failedTransactionCount = "failed_transaction_count"
    const val badResponseTransactionCount = "bad_response_transaction_count"
    const val responseTime = "response_time"
    const val frontendMeasuredCount = "frontend_measured_count"
    const val frontendTimePerTransaction = "frontend_time_per_transaction"
    const val networkTimePerTransaction = "network_time_per_transaction"
    const val methodTimePerTransaction = "method_time_per_transaction"
    const val sqlTimePerTransaction = "sql_time_per_transaction"
    const val fetchTimePerTransaction = "fetch_time_per_transaction"
    /**
     * Unlike its neighbours, the stored name ends in "tran" rather than "transaction", so code
     * must use this constant and never build the name from the property's name.
     */
    const val externalCallTimePerTransaction = "external_call_time_per_tran"
    const val sqlCount = "sql_count"
    const val fetchCount = "fetch_count"
    const val externalCallCount = "external_call_count"
}
