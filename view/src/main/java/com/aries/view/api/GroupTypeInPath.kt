package com.aries.view.api

/** The event rule group type named in a path: domain 100, instance 101, host 102, business 103. */
object GroupTypeInPath {
    private val codes = mapOf("domain" to 100.toByte(), "instance" to 101.toByte(), "host" to 102.toByte(), "business" to 103.toByte())

    fun from(name: String): Byte = codes[name] ?: throw NotFoundException.of(name)
}
