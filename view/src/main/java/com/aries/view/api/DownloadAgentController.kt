/*
 * Serves agent package downloads from classpath resources under /download-agent/<platform>/. The
 * platform comes from the first path segment after the mapping. Its version.txt is read and
 * trimmed to build the package file name. That file is then loaded and written to the servlet
 * response through DownloadResponse. Only dotnet takes a second segment, and only "signed" is
 * accepted there.
 */
package com.aries.view.api

import com.aries.view.AgentPackageFileName
import org.apache.commons.io.IOUtils
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

@Controller
@RequestMapping(path = ["/download/agent"])
class DownloadAgentController {

    @GetMapping(path = ["/*", "/*/*"])
    fun process(req: HttpServletRequest, res: HttpServletResponse): Any? {
        // skip the leading empty segment, "download" and "agent"
        val segments = req.requestURI.split(Regex("\\/"))
            .drop(3)
        // For /download/agent/dotnet/signed the split gives ["", "download", "agent", "dotnet",
        // "signed"], so segments is [dotnet, signed] and platform is dotnet.
        val platform = segments[0]
        val version: String = load(platform, "version.txt").toString(Charsets.UTF_8).trim()
        // Shares platform and res with the branches below, so each branch only has to pick a file
        // name.
        fun downloadingOf(fileName: String) =
            DownloadResponse(fileName, load(platform, fileName))
                .handleServletResponseAndGetSpringReturn(res)

        return when (platform) {
            "dotnet" -> when (val subType = segments.getOrNull(1)) {
                null -> downloadingOf(AgentPackageFileName.dotNetNormalOf(version))
                "signed" -> downloadingOf(AgentPackageFileName.dotNetSignedOf(version))
                else -> notFound()
            }
            "java" -> downloadingOf(AgentPackageFileName.javaOf(version))
            "php" -> downloadingOf(AgentPackageFileName.phpOf(version))
            else -> notFound()
        }
    }

    /**
     * The whole resource is read into a byte array, and use closes the stream afterwards.
     */
    private fun load(platform: String, fileName: String) =
        javaClass.getResourceAsStream("/download-agent/$platform/$fileName")
            .use { IOUtils.toByteArray(it) }

    private fun notFound() = ResponseEntity<String>("invalid agent type", HttpStatus.NOT_FOUND)

}
