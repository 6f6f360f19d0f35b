/*
 * Maps data-server warning i18n keys back to their short system-event codes. findValue scans the
 * constants in declaration order and returns the first code whose key matches, or -1 when none
 * does.
 */
package com.aries.view.constant;

public enum I18nkeyToSystemEventFromDataServer {

	AGENT_VERSION_HIGHER_THAN_SERVER((short)2, "data.warn.agent.version.higher.than.server"),
	INVALID_DOMAIN_ID((short)3, "data.warn.invalid.domain.id"),
	MAXIMUM_AGENT_NUMBER_PER_DOMAIN_REACHED((short)4, "data.warn.maximum.agent.number.reached"),
	INSTANCE_ID_DUPLICATED((short)5, "data.warn.instance.id.duplicated"),
	/**
	 * Codes are not in declaration order (7 comes before 6), so ordinal() cannot stand in for
	 * value.
	 */
	DATASERVER_NOT_ENOUGH_DISK((short)7, "data.warn.not.enough.disk"),
	NO_LICENSE((short)6, "data.warn.no.license"),
	DATASERVER_AGENT_DATA_LOSING((short)8, "data.warn.agent.data.processing.is.losing"),
	PENDING_AGENT_OPTION((short)11, "data.warn.pending.agent.option.exist"),
	
	;
	private short value;
	private String message;
	
	private I18nkeyToSystemEventFromDataServer(short value, String message) {
		this.value = value;
		this.message = message;
	}
	
	public static short findValue(String i18nKey) {
		for(I18nkeyToSystemEventFromDataServer event: I18nkeyToSystemEventFromDataServer.values()) {
			// equals is called on the stored key, so a null i18nKey just fails to match and ends
			// in -1 rather than throwing.
			if (event.message.equals(i18nKey))
				return event.value;
		}
		return -1;
	}
}
