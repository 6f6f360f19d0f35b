/*
 * Flattens the per-type text maps into one hash-to-text map, later entries winning.
 */
package com.aries.view.component

class MergedTextsByProfileType(private val textsByProfileType: Map<Byte, Map<Int, String>>) {

    fun map(): Map<Int, String> = textsByProfileType.values.fold(emptyMap<Int, String>()) { map, acc -> map + acc }

}
