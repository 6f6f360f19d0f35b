/*
 * Marker file recording which agent version a platform directory holds.
 */
package com.aries.view

const val AgentVersionFileName = "version.txt"
