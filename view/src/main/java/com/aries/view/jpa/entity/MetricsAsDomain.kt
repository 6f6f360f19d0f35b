package com.aries.view.jpa.entity

import java.time.LocalDateTime
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.Id
import javax.persistence.Index
import javax.persistence.Table

/** One value of one domain metric for one interval. */
@Entity(name = "METRICS_AS_DOMAIN_V1")
@Table(indexes = [Index(columnList = "DOMAIN_ID,STANDARD_TIME")])
data class MetricsAsDomain(

    @Id
    @GeneratedValue
    @Column(name = "ID")
    var id: Long? = null,

    @Column(name = "DOMAIN_ID")
    var domainId: Short? = null,

    @Column(name = "METRICS_ID")
    var metricsId: Short? = null,

    @Column(name = "INTERVAL_MINUTE")
    var intervalMinute: Short? = null,

    @Column(name = "STANDARD_TIME")
    var standardTime: LocalDateTime? = null,

    @Column(name = "METRICS_VALUE")
    var value: Double? = null
)
