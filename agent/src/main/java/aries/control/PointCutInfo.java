/*
 * Integer codes that name pointcut kinds, grouped loosely by area: profiling, service naming and
 * GUIDs, external calls, JDBC, threads, leak checking, XML parsing and RMI. AgentBootstrap passes
 * SERVICE to PointCutConfigurer when reconfiguring the application start point. Each value is
 * distinct, but the codes are neither contiguous nor in declaration order, so a new code must
 * avoid every number already used.
 */
package aries.control;

public class PointCutInfo {
	public static final int PROFILE_METHOD = 11;
	public static final int PROFILE_METHOD_PARAM = 14;
	public static final int PROFILE_METHOD_RETURN = 15;
	public static final int SERVICE_GUID_RETURN = 17;
	public static final int SERVICE_GUID_PARAM = 18;
	public static final int SERVICE_GUID_SEND_HTTP = 19;
	public static final int SERVICE_USER_PARAM = 21;
	public static final int SERVICE_USER_RETURN = 22;
	public static final int SERVICE = 23;
	public static final int HTTP_SERVLET_REQUEST = 25;
	/**
	 * The response code, 24, is lower than the request code, 25, despite the order in which they
	 * are declared.
	 */
	public static final int HTTP_SERVLET_RESPONSE = 24;
	public static final int SERVICE_NAMING_PARAM = 29;
	public static final int SERVICE_NAMING_RETURN = 30;
	public static final int TRANSACTION_CLIENT_IP_PARAMETER = 31;

	public static final int TRANSACTION_CLIENT_IP_RETURN = 32;

	public static final int SAP_PROGRAM_NAME = 41;

	public static final int EXTERNALCALL = 51;
	public static final int EXTERNALCALL_NAMING_PARAM = 53;
	public static final int EXTERNALCALL_NAMING_RETURN = 54;
	public static final int METHOD_STACK = 55;
	public static final int SERVICE_APPEND_NAMING = 56;
	public static final int SERVICE_APPEND_NAMING_PARAM = 58;
	public static final int SERVICE_APPEND_NAMING_RETURN = 59;
	public static final int CUSTOM_METHOD_TRACE = 60;
	public static final int JDBC_CONNECTION_GET = 61;
	public static final int JDBC_CONNECTION_CLOSE = 62;
	public static final int MONGODB = 63;
	public static final int MONGODB_CONNECTION = 66;
	public static final int EXCEPTION = 64;

	public static final int THREAD = 65;
	public static final int THREAD_INTERFACE = 67;
	public static final int THREAD_INTERFACE_INVOKE = 68;

	public static final int LEAK_CHECKER_OPEN = 71;
	public static final int LEAK_CHECKER_CLOSE = 72;

	public static final int ACCESS = 81;
	public static final int JDBC_CONNECTION = 82;
	public static final int SQL = 83;
	public static final int CONNECTION=87;
	public static final int CONTEXT=88;
	public static final int DEPLOY_WAR = 89;
    public static final int TOPOLOGY_DB = 91;
	public static final int VENDOR_WRAP_SUPER=92;

	public static final int XML_DOM_PARSER = 94;
	public static final int XML_SAX_PARSER = 95;

	public static final int RMI_ADD_ABSTRACT_SET_GUID_METHOD = 96;
	public static final int RMI_SEND_GUID = 97;
	public static final int RMI_RECEIVE_GUID = 98;
	/**
	 * Private, so the class is used only for its constants.
	 */
	private PointCutInfo() {
	}

}
