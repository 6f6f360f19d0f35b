package com.aries.view.component

class MergedTextsByProfileType(private val textsByProfileType: Map<Byte, Map<Int, String>>) {

    fun map(): Map<Int, String> = textsByProfileType.values.reduce { map, acc -> map + acc }

}
