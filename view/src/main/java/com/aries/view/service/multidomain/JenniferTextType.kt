/*
 * Maps three text kinds to byte codes, which byteValue returns and toString prints after the class
 * name.
 */
package com.aries.view.service.multidomain

enum class JenniferTextType(private val type: Byte) {

    APPLICATION(4),
    SQL(2),
    EXTERNALCALL(5),

    ;

    fun byteValue() : Byte{
        return type;
    }

    override fun toString(): String {
        return "${javaClass.name}(type=$type)"
    }
}
