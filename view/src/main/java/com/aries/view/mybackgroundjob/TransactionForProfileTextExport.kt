/*
 * Holds the domain, collect time and transaction id for a profile text export.
 */
package com.aries.view.mybackgroundjob

data class TransactionForProfileTextExport(
    val domainId: Short,
    val collectTime: Long,
    val transactionId: Long
)
