/*
 * Value pair naming one metrics ID in one domain, compared by value.
 */
package com.aries.view.mybackgroundjob

data class MetricsInDomain(
        val domainId: Short,
        val metricsId: Short
)
