package com.aries.view.api

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

/** A plain HTTP GET with a time limit and a size limit on the body. */
object SimpleHttpClient {
    /** timeoutSeconds for connecting and for reading; bodies over maxBytes are given as null */
    data class Request(val url: String, val timeoutSeconds: Int, val maxBytes: Long = Long.MAX_VALUE)

    class TimeoutException(val url: String) : IOException("time out: $url")

    /** the status code and the body (the error body for an error status) */
    fun get(request: Request): Pair<Int, ByteArray?> {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.connectTimeout = request.timeoutSeconds * 1000
        connection.readTimeout = request.timeoutSeconds * 1000
        try {
            val code = connection.responseCode
            val stream: InputStream? = if (code >= 400) connection.errorStream else connection.inputStream
            return code to stream?.use { read(it, request.maxBytes) }
        } catch (e: SocketTimeoutException) {
            throw TimeoutException(request.url)
        } finally {
            connection.disconnect()
        }
    }

    private fun read(input: InputStream, maxBytes: Long): ByteArray? {
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        var total = 0L
        while (true) {
            val n = input.read(buf)
            if (n < 0) return out.toByteArray()
            total += n
            if (total > maxBytes) return null
            out.write(buf, 0, n)
        }
    }
}
