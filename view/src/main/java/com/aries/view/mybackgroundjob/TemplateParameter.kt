/*
 * Empty parameter passed to the TEMPLATE job.
 */
package com.aries.view.mybackgroundjob

class TemplateParameter : MyBackgroundJobParameter
