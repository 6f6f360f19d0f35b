/*
 * Contract for handling one job run at a given collection time.
 */
package com.aries.view.mybackgroundjob

import java.time.LocalDateTime

interface MyBackgroundJobProcessor<T> {
    fun process(collectTime: LocalDateTime, parameter: T)
}
