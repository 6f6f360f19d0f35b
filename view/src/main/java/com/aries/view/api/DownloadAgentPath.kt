package com.aries.view.api

/**
 * Base URL path under which agent package downloads are served.
 */
const val DownloadAgentPath = "/download/agent"
