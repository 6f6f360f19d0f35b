package com.aries.view.api

enum class HttpMethod {
    GET, POST, PUT, DELETE;

    companion object {
        fun wrap(method: String): HttpMethod =
            values().firstOrNull { it.name.equals(method, ignoreCase = true) } ?: throw BadMethodException.of(method)
    }
}
