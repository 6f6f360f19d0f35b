/*
 * Maps DOMAIN_V1 rows as a JPA entity: a Short primary key with a name, description, IP and port.
 */
package com.aries.view.jpa.entity

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.Id

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor that JPA
 * uses.
 */
@Entity(name = "DOMAIN_V1")
data class Domain(

    @Id
    @Column(name = "DOMAIN_ID")
    var id: Short? = null,

    @Column(name = "DOMAIN_NAME", length = 40)
    var name: String? = null,

    @Column(name = "DESCRIPTION", length = 255)
    var description: String? = null,

    @Column(name = "IP", length = 255)
    var ip: String? = null,

    @Column(name = "PORT")
    var port: Short? = null

)
