/*
 * Marker type for job parameters; it declares no members.
 */
package com.aries.view.mybackgroundjob

interface MyBackgroundJobParameter {
}
