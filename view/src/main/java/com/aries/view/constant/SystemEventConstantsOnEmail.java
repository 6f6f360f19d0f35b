/*
 * The subset of system event codes that get email notice defaults; names maps these fields and
 * drives SystemEventNoticeDefault.createDefaultSettingsOnEmail.
 */
package com.aries.view.constant;

import aries.annotaion.ClientDef;
import aries.util.FieldNameMap;

@ClientDef
public class SystemEventConstantsOnEmail {
	public static final short DATASERVER_DOWN = 0;
	public static final short LICENSE_EXPIRE_SOON = 1;
	public static final short DATASERVER_NOT_ENOUGH_DISK = 7;
	public static final short USER_SIGNED_UP = 10;
	public static final short PENDING_AGENT_OPTION = 11;

	public static FieldNameMap names = FieldNameMap.toMap(SystemEventConstantsOnEmail.class);
}
