/*
 * Names the first URL path segment that ApiV2Controller is mapped under.
 */
package com.aries.view.api

const val ApiV2FirstPathToken = "api-v2"
