package com.aries.data.mng;

/** Whether an automatic stack trace setting applies to one instance or to the whole domain. */
public enum AutoStackTraceSettingPolicy {
	INSTANCE, DOMAIN
}
