/*
 * Jetty alias check that allows an aliased resource only on macOS. The resource must be a
 * PathResource whose alias path starts with /System/Volumes/Data. Its real path and alias path
 * must also resolve to the same file. Every other resource is rejected.
 */
package com.aries.view.util

import com.aries.data.OperatingSystem
import com.aries.view.Logger
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Supplier
import org.eclipse.jetty.server.handler.ContextHandler
import org.eclipse.jetty.util.resource.PathResource
import org.eclipse.jetty.util.resource.Resource

object MacOSReservedPathAsMountPointCheck: ContextHandler.AliasCheck {
    override fun check(path: String, resource: Resource): Boolean =
        if (resource is PathResource) {
            // Paths are passed as suppliers so they are read only after the macOS prefix test
            // succeeds.
            isValidAliasResource(resource.isContainsMacOSReservedPath(),
                { resource.path }) { resource.aliasPath }
        } else {
            false
        }

    private fun PathResource.isContainsMacOSReservedPath(): Boolean =
        (OperatingSystem.MAC_OS_X && this.aliasPath.startsWith("/System/Volumes/Data"))

    fun isValidAliasResource(
        containsMacOSReservedPath: Boolean, realPathSupplier: Supplier<Path>, aliasPathSupplier: Supplier<Path>
    ): Boolean =
        if (!containsMacOSReservedPath) {
            false
        } else {
            try {
                Files.isSameFile(realPathSupplier.get(), aliasPathSupplier.get())
            } catch (e: Exception) {
                Logger.warn(e.message)
                false
            }
        }
}
