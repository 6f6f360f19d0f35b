/*
 * Job parameter carrying a batch time and user ID; also a DomainSearcher.
 */
package com.aries.view.mybackgroundjob

class MustgetParameter(
        val batchTime: Long,
        val userId: String
) : MyBackgroundJobParameter, DomainSearcher
