package com.aries.view.export

/** A password that is never shown: the configuration is logged with toString. */
class Password(val value: String) {
    override fun toString(): String = "****"

    override fun equals(other: Any?): Boolean = other is Password && other.value == value

    override fun hashCode(): Int = value.hashCode()
}
