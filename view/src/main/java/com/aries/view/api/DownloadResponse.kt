package com.aries.view.api

import java.net.URLEncoder
import javax.servlet.http.HttpServletResponse
import org.springframework.http.ResponseEntity

/** Sends the bytes as a file attachment. */
class DownloadResponse(private val fileName: String, private val content: ByteArray) : ApiV2Response {
    override fun handleServletResponseAndGetSpringReturn(response: HttpServletResponse): ResponseEntity<Any>? {
        val encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20")
        response.contentType = "application/octet-stream"
        response.setHeader("Content-Disposition", "attachment; filename=\"$encoded\"; filename*=UTF-8''$encoded")
        response.setContentLength(content.size)
        response.outputStream.use { it.write(content) }
        return null
    }
}
