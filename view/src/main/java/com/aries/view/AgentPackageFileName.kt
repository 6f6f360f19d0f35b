/*
 * Builds each platform's agent archive file name by putting a version string into a fixed name
 * pattern.
 */
package com.aries.view

object AgentPackageFileName {
    fun javaOf(version: String) = "jennifer-agent-java-$version.zip"
    fun phpOf(version: String) = "jennifer-agent-php-64bit-$version.zip"
    fun dotNetNormalOf(version: String) = "jennifer-agent-dotnet-$version.zip"
    fun dotNetSignedOf(version: String) = "jennifer-agent-dotnet-signed-$version.zip"
}
