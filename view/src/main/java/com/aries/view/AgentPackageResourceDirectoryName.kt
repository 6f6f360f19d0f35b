/*
 * Subdirectory of the resource directory that holds the agent packages.
 */
package com.aries.view

const val AgentPackageResourceDirectoryName = "download-agent"
