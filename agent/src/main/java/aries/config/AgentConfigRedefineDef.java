package aries.config;

import aries.control.PointCutInfo;
import aries.util.FieldNameObjectMap;

/**
 * Settings whose values name the classes (and methods) of a point cut: when one changes, the point cut
 * (the value) is reloaded and the classes that left or joined the setting are redefined.
 */
public class AgentConfigRedefineDef {

	private AgentConfigRedefineDef(){}

	public static final int profile_method_class = PointCutInfo.PROFILE_METHOD;
	public static final int profile_method_param = PointCutInfo.PROFILE_METHOD_PARAM;
	public static final int profile_method_return = PointCutInfo.PROFILE_METHOD_RETURN;
	public static final int service_guid_return = PointCutInfo.SERVICE_GUID_RETURN;
	public static final int service_guid_param = PointCutInfo.SERVICE_GUID_PARAM;
	public static final int service_user_param = PointCutInfo.SERVICE_USER_PARAM;
	public static final int service_user_return = PointCutInfo.SERVICE_USER_RETURN;
	public static final int profile_service_class = PointCutInfo.SERVICE;
	public static final int profile_service_name_param = PointCutInfo.SERVICE_NAMING_PARAM;
	public static final int profile_service_name_return = PointCutInfo.SERVICE_NAMING_RETURN;
	public static final int transaction_client_ip_parameter = PointCutInfo.TRANSACTION_CLIENT_IP_PARAMETER;
	public static final int transaction_client_ip_return = PointCutInfo.TRANSACTION_CLIENT_IP_RETURN;
	public static final int profile_externalcall_class = PointCutInfo.EXTERNALCALL;
	public static final int profile_externalcall_name_param = PointCutInfo.EXTERNALCALL_NAMING_PARAM;
	public static final int profile_externalcall_name_return = PointCutInfo.EXTERNALCALL_NAMING_RETURN;
	public static final int service_append_naming_class = PointCutInfo.SERVICE_APPEND_NAMING;
	public static final int service_append_naming_param = PointCutInfo.SERVICE_APPEND_NAMING_PARAM;
	public static final int service_append_naming_return = PointCutInfo.SERVICE_APPEND_NAMING_RETURN;
	public static final int profile_custom_class = PointCutInfo.CUSTOM_METHOD_TRACE;

	public static FieldNameObjectMap names = FieldNameObjectMap.toMap(AgentConfigRedefineDef.class);
}
