/*
 * Holds the text hashes to look up, grouped under four type bytes. They come either as a ready map
 * or by scanning profiles. The type bytes are 16 for methods, 48 for SQL, 32 for external calls
 * and -64 for DB connections. The accessors give an empty list for any type the map lacks.
 */
package com.aries.view.component

import com.aries.data.lang.profile.PiData
import com.aries.data.lang.profile.PiExternalCall
import com.aries.data.lang.profile.PiMethod
import com.aries.data.lang.profile.PiSql

class TextHashesByProfileType(textHashesByType: Map<Byte, List<Int>>) {

    private var textHashesByType: Map<Byte, List<Int>> = emptyMap()

    init {
        this.textHashesByType = textHashesByType
    }

    /**
     * Each profile is cast by its type byte. Method key 0 is dropped, and duplicates are removed
     * within each type, so [3, 0, 3] becomes [3].
     */
    constructor(profiles: Array<PiData>) : this(
        mapOf(
            16.toByte() to profiles
                .filter { it.type == 16.toByte() }
                .map { (it as PiMethod).key }
                .filterNot { it == 0 }
                .distinct(),
            48.toByte() to profiles
                .filter { it.type == 48.toByte() }
                .map { (it as PiSql).key }
                .distinct(),
            32.toByte() to profiles
                .filter { it.type == 32.toByte() }
                .map { (it as PiExternalCall).namingHash }
                .distinct(),
            // DB connection hashes come from the SQL profiles; -1 means no connection name
            (-64).toByte() to profiles
                .filter { it.type == 48.toByte() }
                .map { (it as PiSql).dbConnectionNameHashOrN1 }
                .filterNot { it == -1 }
                .distinct()
        )
    )

    fun method(): List<Int> = textHashesByType[16.toByte()] ?: emptyList()
    fun sql(): List<Int> = textHashesByType[48.toByte()] ?: emptyList()
    fun externalCall(): List<Int> = textHashesByType[32.toByte()] ?: emptyList()
    fun dbConnection(): List<Int> = textHashesByType[(-64).toByte()] ?: emptyList()
    /**
     * Always returns all four type keys, even when the source map lacked some or held others.
     */
    fun asMap(): Map<Byte, List<Int>> = mapOf(
        16.toByte() to method(),
        48.toByte() to sql(),
        32.toByte() to externalCall(),
        (-64).toByte() to dbConnection()
    )
}
