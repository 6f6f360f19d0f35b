/*
 * Maps MIGRATION_STATUS_V1 as a JPA entity pairing an ENTITY key with a VERSION string, each at
 * most 20 characters.
 */
package com.aries.view.jpa.entity

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.Id

@Entity(name = "MIGRATION_STATUS_V1")
data class MigrationStatus(

    @Id
    @Column(name = "ENTITY", length = 20)
    var key: String? = null,

    @Column(name = "VERSION", length = 20)
    var version: String? = null
)
