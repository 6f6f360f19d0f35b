package com.aries.view.api

/** A path segment the API needs: a missing or malformed one answers 400. */
object RequiredPath {
    fun stringFrom(subPath: List<String>, index: Int): String =
        subPath.getOrNull(index)?.takeIf { it.isNotEmpty() }
            ?: throw BadRequestException.of("path segment ${index + 1} is required")

    fun shortFrom(subPath: List<String>, index: Int): Short {
        val s = stringFrom(subPath, index)
        return s.toShortOrNull() ?: throw BadRequestException.of("invalid number ($s)")
    }
}
