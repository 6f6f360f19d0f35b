/*
 * Kinds of background job, used as processor keys and status labels.
 */
package com.aries.view.mybackgroundjob

enum class MyBackgroundJobType {
    EXPORT_ALL_PROFILES,
    MUST_GET,
    TEMPLATE,
    METRICS_AS_DOMAIN
}
