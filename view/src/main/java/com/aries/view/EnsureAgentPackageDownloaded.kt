/*
 * Keeps the agent archives under a resource directory matched to the versions fixed here, for
 * java, php and dotnet. main sets packageDirectory, which ensureOnePlatform needs, and then checks
 * each platform's subdirectory. If its version.txt already matches, the platform is skipped.
 * Otherwise the directory is emptied, each archive is downloaded and the marker is rewritten.
 */
package com.aries.view

import com.aries.view.api.SimpleHttpClient
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * 리소스 디렉토리에 플랫폼별 agent 패키지가 없거나 버전이 다르면 다시 다운로드한다.
 */
object EnsureAgentPackageDownloaded {

    @JvmStatic
    fun main(args: Array<String>) {
        val resourceDirectory = args.getOrNull(0)
            ?: "src/main/resources"
        check(Files.exists(Paths.get(resourceDirectory))) { resourceDirectory }

        packageDirectory = "$resourceDirectory/$AgentPackageResourceDirectoryName"

        ensureOnePlatform("java", javaVersion, listOf(AgentPackageFileName.javaOf(javaVersion)))
        ensureOnePlatform("php", phpVersion, listOf(AgentPackageFileName.phpOf(phpVersion)))
        ensureOnePlatform("dotnet", dotnetVersion, listOf(AgentPackageFileName.dotNetNormalOf(dotnetVersion), AgentPackageFileName.dotNetSignedOf(dotnetVersion)))
    }

    private const val javaVersion = "5.5.2.5"
    private const val phpVersion = "5.5.3.2"
    private const val dotnetVersion = "5.5.3.3"

    private lateinit var packageDirectory: String

    private fun ensureOnePlatform(platform: String, expectedVersion: String, fileNames: List<String>) {
        val path = Paths.get(packageDirectory, platform)
        val file = path.resolve(AgentVersionFileName)
        if (alreadyDownloaded(file, expectedVersion)) return

        // 기존 파일은 삭제하고, 새로운 agent 를 다운로드하고, version.txt 를 저장한다.
        Files.createDirectories(path)
        // Clearing first removes the older version's archives and marker, so only the new files
        // remain.
        Files.list(path).forEach { Files.delete(it) }
        fileNames.forEach { download(platform, path, it) }
        // The marker is written last, so a run that fails mid-download leaves no matching marker
        // and the next run downloads again.
        Files.write(file, listOf(expectedVersion))
    }

    private fun alreadyDownloaded(file: Path, expectedVersion: String): Boolean {
        if (!Files.exists(file)) return false

        // Only the first line counts, and it is trimmed, so trailing spaces still match.
        val contents = Files.readAllLines(file)[0]
        return contents.trim() == expectedVersion
    }

    private fun download(platform: String, localDir: Path, fileName: String) {
        val url = "https://downloads.example/agent/$platform/$fileName"

        println("downloading $url to ${localDir.toAbsolutePath()}")

        val request = SimpleHttpClient.Request(url, 100)
        val (code, body) = SimpleHttpClient.get(request)
        // Any status other than 200 stops the whole run before this archive is written.
        if (code != 200) error("invalid response. code=$code,url=$url")

        val path = localDir.resolve(fileName)
        Files.write(path, body!!)
    }
}
