/*
 * Labels for time-line segment types; adjacent segments merge only when these strings are equal.
 */
package com.aries.view.component;

class TimeLineTypeString{
    static final String METHOD = "Method";
    static final String SQL = "Sql";
    static final String EXTERNAL_CALL = "ExternalCall";
    static final String BATCH = "Batch";
}
