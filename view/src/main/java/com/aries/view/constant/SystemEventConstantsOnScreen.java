/*
 * The subset of system event codes shown on screen: every code in SystemEventConstants except
 * USER_SIGNED_UP, with the same numbers.
 */
package com.aries.view.constant;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class SystemEventConstantsOnScreen {
	public static final short DATASERVER_DOWN = 0;
	public static final short LICENSE_EXPIRE_SOON = 1;
	public static final short AGENT_VERSION_HIGHER_THAN_SERVER = 2;
	public static final short INVALID_DOMAIN_ID = 3;
	public static final short MAXIMUM_AGENT_NUMBER_PER_DOMAIN_REACHED = 4;
	public static final short INSTANCE_ID_DUPLICATED = 5;
	public static final short NO_LICENSE = 6;
	public static final short DATASERVER_NOT_ENOUGH_DISK = 7;
	public static final short DATASERVER_AGENT_DATA_LOSING = 8;
	public static final short PENDING_AGENT_OPTION = 11;

	/**
	 * Built from this class's fields; createDefaultSettingsOnScreen walks it to make one default
	 * row per code.
	 */
	public static FieldNameMap names = FieldNameMap.toMap(SystemEventConstantsOnScreen.class);
}
