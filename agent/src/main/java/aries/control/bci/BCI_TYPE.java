/*
 * Catalogs the kinds of bytecode patches the agent can apply, as one enum whose constants each
 * wrap an IType and forward every accessor to it. Most constants wrap an IType.Type constant,
 * which supplies a lowercase key, the binary name of a profile class, and the names and JVM
 * descriptors of its start and end hooks or of a field; the others wrap a TYPE value from a class
 * in the bci.type package. Some Type constants override create() to build a Patch through a
 * builder. Type's defaults return null for everything except the key and class name, so null from
 * any accessor means the constant has no such part.
 */
package aries.control.bci;

import aries.base.PlatformObjectCounter;
import aries.base.WrapperFactory;
import aries.base.profile.ProfileDeploy;
import aries.base.profile.ProfileHttpServletResponse;
import aries.base.profile.ProfileMethod;
import aries.base.profile.ProfileMongoDB;
import aries.base.profile.ProfileOSB;
import aries.base.profile.ProfileRmi;
import aries.base.profile.ProfileSQL;
import aries.base.profile.ProfileSap;
import aries.base.profile.ProfileService;
import aries.base.profile.ProfileSocket;
import aries.base.profile.ProfileThread;
import aries.base.profile.ServiceNaming;
import aries.base.sql.ConnectionKey;
import aries.base.sql.ConnectionTrace;
import aries.control.bci.async.AsmSap;
import aries.control.bci.async.AsmSapProgramName;
import aries.control.bci.type.AccessPublic;
import aries.control.bci.type.Collection;
import aries.control.bci.type.Context;
import aries.control.bci.type.CustomMethod;
import aries.control.bci.type.ExternalCall;
import aries.control.bci.type.Method;
import aries.control.bci.type.MethodSampling;
import aries.control.bci.type.Service;
import aries.control.bci.type.XmlDomParser;
import aries.control.bci.type.XmlSaxParser;

public enum BCI_TYPE {
	/**
	 * Constants built from a class's TYPE take all their behaviour from that class; every constant
	 * that passes IType.Type.X needs a matching constant in Type, so adding such a kind means
	 * editing both enums.
	 */
	ACCESS_PUBLIC(AccessPublic.TYPE),
	CONTEXT(Context.TYPE),

	ORACLE_ESB(IType.Type.ORACLE_ESB), // ProfileOSB
	EXTERNAL_CALL(ExternalCall.TYPE),
	EXTERNAL_CALL_NAMING_PARAMETER(IType.Type.EXTERNAL_CALL_NAMING_PARAMETER), // ServiceNaming
	EXTERNAL_CALL_NAMING_RETURN(IType.Type.EXTERNAL_CALL_NAMING_RETURN), // ServiceNaming

	GET_CONNECTION(IType.Type.GET_CONNECTION), // WrapperFactory
	CLOSE_CONNECTION(IType.Type.CLOSE_CONNECTION), // WrapperFactory
	CONSTRUCT_JDBC(IType.Type.CONSTRUCT_JDBC), // ConnectionKey
	CLOSE_JDBC(IType.Type.CLOSE_JDBC), // ConnectionTrace
	NATIVE_SQL(IType.Type.NATIVE_SQL), // ConnectionTrace
	SQL_RS_OPEN(IType.Type.SQL_RS_OPEN), // ProfileSQL
	SQL_RS_CLOSE(IType.Type.SQL_RS_CLOSE), // ProfileSQL
	SQL_RS_NEXT(IType.Type.SQL_RS_NEXT), // ProfileSQL
	SQL_STMT_OPEN(IType.Type.SQL_STMT_OPEN), // ProfileSQL
	SQL_STMT_CLOSE(IType.Type.SQL_STMT_CLOSE), // ProfileSQL
	LEAK_CHECKER_OPEN(IType.Type.LEAK_CHECKER_OPEN), // ProfileService
	LEAK_CHECKER_CLOSE(IType.Type.LEAK_CHECKER_CLOSE), // ProfileService

	/**
	 * The three MongoDB constants carry no profile-class comment; the cursor and connection ones
	 * map to Type constants that set only a key.
	 */
	MONGODB(IType.Type.MONGODB),
	MONGODB_CURSOR(IType.Type.MONGODB_CURSOR),
	MONGODB_CONNECTION(IType.Type.MONGODB_CONNECTION),

	METHOD_PARAMETER(IType.Type.METHOD_PARAMETER), // ProfileMethod
	METHOD_RETURN(IType.Type.METHOD_RETURN), // ProfileMethod
	METHOD(Method.TYPE),
	METHOD_SAMPLING(MethodSampling.TYPE),

	SERVICE_NAMING_PARAMETER(IType.Type.SERVICE_NAMING_PARAMETER), // ServiceNaming
	SERVICE_NAMING_RETURN(IType.Type.SERVICE_NAMING_RETURN), // ServiceNaming
	SERVICE_APPEND_NAMING_PARAMETER(IType.Type.SERVICE_APPEND_NAMING_PARAMETER), // ServiceNaming
	SERVICE_APPEND_NAMING_RETURN(IType.Type.SERVICE_APPEND_NAMING_RETURN), // ServiceNaming
	SERVICE_APPEND_NAMING(IType.Type.SERVICE_APPEND_NAMING), // ServiceNaming
	SERVICE_GUID_URL_CONNECTION(IType.Type.SERVICE_GUID_URL_CONNECTION), // ProfileService
	SERVICE_GUID_PARAMETER(IType.Type.SERVICE_GUID_PARAMETER), // ProfileService
	SERVICE_GUID_RETURN(IType.Type.SERVICE_GUID_RETURN), // ProfileService
	SERVICE_USER_PARAMETER(IType.Type.SERVICE_USER_PARAMETER), // ProfileService
	SERVICE_USER_RETURN(IType.Type.SERVICE_USER_RETURN), // ProfileService
	TRANSACTION_CLIENT_IP_PARAMETER(IType.Type.TRANSACTION_CLIENT_IP_PARAMETER), // ProfileService
	TRANSACTION_CLIENT_IP_RETURN(IType.Type.TRANSACTION_CLIENT_IP_RETURN), // ProfileService
	CUSTOM_METHOD(CustomMethod.TYPE),
	SERVICE(Service.TYPE),
	HTTP_SERVICE(IType.Type.HTTP_SERVICE), // ProfileService
	HTTP_SERVLET_RESPONSE(IType.Type.HTTP_SERVLET_RESPONSE), // ProfileHttpServletResponse

	PROFILE_THREAD(IType.Type.PROFILE_THREAD), // ProfileThread
	PROFILE_THREAD_FOR_IBM(IType.Type.PROFILE_THREAD_FOR_IBM), // ProfileThread
	PROFILE_THREAD_INTERFACE(IType.Type.PROFILE_THREAD_INTERFACE), // ProfileThread
	PROFILE_THREAD_INTERFACE_INVOKE(IType.Type.PROFILE_THREAD_INTERFACE_INVOKE), // ProfileThread

	SAP(IType.Type.SAP), // ProfileSap
	SAP_PROGRAM_NAME(IType.Type.SAP_PROGRAM_NAME), // ProfileSap
	DB_KIND(IType.Type.DB_KIND), // ProfileSQL
	STACK_TRACE(IType.Type.STACK_TRACE), // ProfileMethod
	OUT_OF_MEMORY(IType.Type.OUT_OF_MEMORY), // PlatformObjectCounter
	MAP(IType.Type.MAP), // PlatformObjectCounter
	COLLECTION(Collection.TYPE),

	SOCKET_CHANNEL(IType.Type.SOCKET_CHANNEL), // ProfileSocket
	VENDOR_WRAP_CONSTRUCTOR(IType.Type.VENDOR_WRAP_CONSTRUCTOR),
	XML_DOM_PARSER(XmlDomParser.TYPE),
	XML_SAX_PARSER(XmlSaxParser.TYPE),
	RMI_ADD_ABSTRACT_SET_GUID_METHOD(IType.Type.RMI_ADD_ABSTRACT_SET_GUID_METHOD), // ASMRmiAddAbstractSetGuidMethod
	RMI_SEND_GUID(IType.Type.RMI_SEND_GUID), // ProfileRmi
	RMI_RECEIVE_GUID(IType.Type.RMI_RECEIVE_GUID), // ProfileRmi
	DEPLOY_WAR(IType.Type.DEPLOY_WAR), // ProfileDeploy
	DEPLOY_DIRECTORY(IType.Type.DEPLOY_DIRECTORY);

	/**
	 * Set once by the constructor; every accessor forwards to it without checks, so null answers
	 * from the delegate reach callers unchanged.
	 */
	private final IType delegate;

	/**
	 * Each key is the lowercase snake form of its constant's name, as "oracle_esb" for ORACLE_ESB.
	 * They are compile-time constant strings, so Type's constructors get them inlined and do not
	 * trigger BCI_TYPE's class initialization, which itself evaluates Type's constants; keep them
	 * as literal static finals so the two enums do not depend on each other's startup order.
	 */
	private static final String oracleEsbKey = "oracle_esb";
	private static final String externalCallNamingParameterKey = "external_call_naming_parameter";
	private static final String externalCallNamingReturnKey = "external_call_naming_return";

	private static final String getConnectionKey = "get_connection";
	private static final String closeConnectionKey = "close_connection";
	private static final String constructJdbcKey = "construct_jdbc";
	private static final String closeJdbcKey = "close_jdbc";
	private static final String nativeSqlKey = "native_sql";
	private static final String sqlRsOpenKey = "sql_rs_open";
	private static final String sqlRsCloseKey = "sql_rs_close";
	private static final String sqlRsNextKey = "sql_rs_next";
	private static final String sqlStmtOpenKey = "sql_stmt_open";
	private static final String sqlStmtCloseKey = "sql_stmt_close";
	private static final String leakCheckerOpenKey = "leak_checker_open";
	private static final String leakCheckerCloseKey = "leak_checker_close";

	private static final String mongodbKey = "mongodb";
	private static final String mongodbCursorKey = "mongodb_cursor";
	private static final String mongodbConnectionKey = "mongodb_connection";

	private static final String methodParameterKey = "method_parameter";
	private static final String methodReturnKey = "method_return";

	private static final String serviceNamingParameterKey = "service_naming_parameter";
	private static final String serviceNamingReturnKey = "service_naming_return";
	private static final String serviceAppendNamingParameterKey = "service_append_naming_parameter";
	private static final String serviceAppendNamingReturnKey = "service_append_naming_return";
	private static final String serviceAppendNamingKey = "service_append_naming";
	private static final String serviceGuidUrlConnectionKey = "service_guid_url_connection";
	private static final String serviceGuidParameterKey = "service_guid_parameter";
	private static final String serviceGuidReturnKey = "service_guid_return";
	private static final String serviceUserParameterKey = "service_user_parameter";
	private static final String serviceUserReturnKey = "service_user_return";
	private static final String transactionClientIpParameterKey = "transaction_client_ip_parameter";
	private static final String transactionClientIpReturnKey = "transaction_client_ip_return";

	private static final String httpServiceKey = "http_service";
	private static final String httpServletResponseKey = "http_servlet_response";

	private static final String profileThreadKey = "profile_thread";
	private static final String profileThreadForIbmKey = "profile_thread_for_ibm";
	private static final String profileThreadInterfaceKey = "profile_thread_interface";
	private static final String profileThreadInterfaceInvokeKey = "profile_thread_interface_invoke";

	private static final String sapKey = "sap";
	private static final String sapProgramNameKey = "sap_program_name";

	private static final String dbKindKey = "db_kind";

	private static final String stackTraceKey = "stack_trace";

	private static final String outOfMemoryKey = "out_of_memory";
	private static final String mapKey = "map";

	private static final String socketChannelKey = "socket_channel";

	private static final String vendorWrapConstructorKey = "vendor_wrap_constructor";

	private static final String rmiAddAbstractSetGuidMethodKey = "rmi_add_abstract_set_guid_method";
	private static final String rmiSendGuidKey = "rmi_send_guid";
	private static final String rmiReceiveGuidKey = "rmi_receive_guid";

	private static final String deployWarKey = "deploy_war";
	private static final String deployDirectoryKey = "deploy_directory";

	/**
	 * Runs once per constant while the enum class initializes, so the delegate must already exist;
	 * for Type delegates that forces Type's own initialization first.
	 */
	BCI_TYPE(IType delegate) {
		this.delegate = delegate;
	}

	/**
	 * Gives the delegate's key; for ORACLE_ESB this reaches Type.getType and yields "oracle_esb".
	 */
	public String getType() {
		return this.delegate.getType();
	}

	/**
	 * May return null, because Type's default create() does, and only constants that override it
	 * build a Patch; callers must check before applying the result.
	 */
	public Patch create() {
		return this.delegate.create();
	}

	/**
	 * Only SOCKET_CHANNEL among the Type constants gives a non-null id; every other Type constant
	 * returns null.
	 */
	public String getId() {
		return this.delegate.getId();
	}

	/**
	 * For Type delegates this is the Class.getName of the profile class passed in, or null for
	 * constants built with the one-argument constructor, such as DEPLOY_DIRECTORY.
	 */
	public String getClassName() {
		return this.delegate.getClassName();
	}

	/**
	 * Field name and JVM field descriptor travel as a pair; OUT_OF_MEMORY yields "out_of_memory"
	 * with "Z", a boolean field.
	 */
	public String fieldName() {
		return this.delegate.fieldName();
	}

	public String fieldSignature() {
		return this.delegate.fieldSignature();
	}

	/**
	 * Hook method name and its JVM descriptor travel as a pair; ORACLE_ESB yields "start" with
	 * "(Ljava/lang/Object;Ljava/lang/Object;)V", meaning two Object arguments and a void return.
	 */
	public String start() {
		return this.delegate.start();
	}

	public String startSignature() {
		return this.delegate.startSignature();
	}

	/**
	 * Exit hook name and descriptor; both are null for constants that define only a start hook.
	 */
	public String end() {
		return this.delegate.end();
	}

	public String endSignature() {
		return this.delegate.endSignature();
	}

	/**
	 * The contract each delegate fulfils: a key, an optional Patch factory, an optional id, the
	 * profile class name, and optional field and hook names with JVM internal-form descriptors,
	 * null meaning absent.
	 */
	public interface IType {

		String getType();

		Patch create();

		String getId();

		String getClassName();

		String fieldName();

		String fieldSignature();

		String start();

		String startSignature();

		String end();

		String endSignature();

		/**
		 * The shared defaults sit at the end of this enum; each constant body overrides only the
		 * parts it defines and leaves the rest null.
		 */
		enum Type implements IType {
			/**
			 * create() hands this constant itself to the ASMOracleESB builder, so the builder
			 * receives the object whose hook names and descriptors are defined below.
			 */
			ORACLE_ESB(oracleEsbKey, ProfileOSB.class.getName()) {
				@Override
				public Patch create() {
					return new ASMOracleESB.Builder(this).build();
				}

				@Override
				public String start() {
					return "start";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +
							"Ljava/lang/Object;" +

							")" +
							"V";
				}

				@Override
				public String end() {
					return "end";
				}

				// Reuses startSignature, so start and end share one descriptor; changing the start
				// descriptor changes the end one too.
				@Override
				public String endSignature() {
					return startSignature();
				}
			},

			/**
			 * create() passes a prefix string and this constant to AsmCaptureArgs.Builder; every
			 * constant using that builder passes a different prefix. The hook descriptor reads as
			 * int, String and aries.base.Parameter, returning void, the same shape all *_PARAMETER
			 * capture constants use.
			 */
			EXTERNAL_CALL_NAMING_PARAMETER(externalCallNamingParameterKey, ServiceNaming.class.getName()) {
				@Override
				public Patch create() {
					return new AsmCaptureArgs.Builder("_j5_jx1_", this).build();
				}

				@Override
				public String start() {
					return "naming";
				}

				@Override
				public String startSignature() {
					return "(" +

							"I" +
							"Ljava/lang/String;" +
							"Laries/base/Parameter;" +

							")" +
							"V";
				}
			},

			/**
			 * No create() override, so create() returns null. The descriptor moves the int to the
			 * end and takes an Object in place of Parameter. SERVICE_NAMING_RETURN names the same
			 * class, method "naming" and descriptor, so both keys resolve to one hook.
			 */
			EXTERNAL_CALL_NAMING_RETURN(externalCallNamingReturnKey, ServiceNaming.class.getName()) {
				@Override
				public String start() {
					return "naming";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/String;" +
							"Ljava/lang/Object;" +
							"I" +

							")" +
							"V";
				}
			},

			/**
			 * Names the open and wrap hooks but keeps the null descriptors from the defaults.
			 */
			GET_CONNECTION(getConnectionKey, WrapperFactory.class.getName()) {

				@Override
				public String start() {
					return "open";
				}

				@Override
				public String end() {
					return "wrap";
				}

			},

			/**
			 * unwrap takes and returns a java.sql.Connection.
			 */
			CLOSE_CONNECTION(closeConnectionKey, WrapperFactory.class.getName()) {

				@Override
				public String start() {
					return "unwrap";
				}

				@Override
				public String startSignature() {
					return "(Ljava/sql/Connection;)Ljava/sql/Connection;";
				}

			},

			/**
			 * CONSTRUCT_JDBC, CLOSE_JDBC and NATIVE_SQL return the same field name; changing one
			 * makes them name different fields. init takes Object, boolean and Object and returns
			 * an Object.
			 */
			CONSTRUCT_JDBC(constructJdbcKey, ConnectionKey.class.getName()) {

				@Override
				public String fieldName() {
					return "_ARIES_CONNECTION_KEY_";
				}

				@Override
				public String start() {
					return "init";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +
							"Z" +
							"Ljava/lang/Object;" +

							")" +
							"Ljava/lang/Object;";
				}

			},

			/**
			 * release takes one Object and returns void.
			 */
			CLOSE_JDBC(closeJdbcKey, ConnectionTrace.class.getName()) {

				@Override
				public String fieldName() {
					return "_ARIES_CONNECTION_KEY_";
				}

				@Override
				public String start() {
					return "release";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +

							")" +
							"V";
				}

			},

			/**
			 * The start hook isRequestSession takes a String and returns a boolean; the end hook
			 * getIdentity takes a String and two Objects and returns a String.
			 */
			NATIVE_SQL(nativeSqlKey, ConnectionTrace.class.getName()) {

				@Override
				public String fieldName() {
					return "_ARIES_CONNECTION_KEY_";
				}

				@Override
				public String start() {
					return "isRequestSession";
				}

				@Override
				public String startSignature() {
					return "(Ljava/lang/String;)Z";
				}

				@Override
				public String end() {
					return "getIdentity";
				}

				@Override
				public String endSignature() {
					return "(Ljava/lang/String;" +
							"Ljava/lang/Object;" +
							"Ljava/lang/Object;" +
							")" +
							"Ljava/lang/String;";
				}

			},

			/**
			 * SQL_RS_OPEN, SQL_RS_CLOSE, SQL_STMT_OPEN and SQL_STMT_CLOSE share the descriptor of
			 * two Objects returning void and differ only in method name.
			 */
			SQL_RS_OPEN(sqlRsOpenKey, ProfileSQL.class.getName()) {

				@Override
				public String start() {
					return "rsOpen";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +
							"Ljava/lang/Object;" +

							")" +
							"V";
				}

			},

			SQL_RS_CLOSE(sqlRsCloseKey, ProfileSQL.class.getName()) {

				@Override
				public String start() {
					return "rsClose";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +
							"Ljava/lang/Object;" +

							")" +
							"V";
				}

			},

			/**
			 * rsNext both takes and returns a boolean (the leading and trailing Z), with two
			 * Objects between.
			 */
			SQL_RS_NEXT(sqlRsNextKey, ProfileSQL.class.getName()) {

				@Override
				public String start() {
					return "rsNext";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Z" +

							"Ljava/lang/Object;" +
							"Ljava/lang/Object;" +

							")" +
							"Z";
				}

			},

			SQL_STMT_OPEN(sqlStmtOpenKey, ProfileSQL.class.getName()) {

				@Override
				public String start() {
					return "stmtOpen";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +
							"Ljava/lang/Object;" +

							")" +
							"V";
				}

			},

			SQL_STMT_CLOSE(sqlStmtCloseKey, ProfileSQL.class.getName()) {

				@Override
				public String start() {
					return "stmtClose";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +
							"Ljava/lang/Object;" +

							")" +
							"V";
				}

			},

			/**
			 * Open and close leak-checker hooks share a String and int descriptor returning void
			 * and differ only in method name.
			 */
			LEAK_CHECKER_OPEN(leakCheckerOpenKey, ProfileService.class.getName()) {

				@Override
				public String start() {
					return "leakCheckerOpen";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/String;" +
							"I" +

							")" +
							"V";
				}

			},

			LEAK_CHECKER_CLOSE(leakCheckerCloseKey, ProfileService.class.getName()) {

				@Override
				public String start() {
					return "leakCheckerClose";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/String;" +
							"I" +

							")" +
							"V";
				}

			},

			/**
			 * Names start and end hooks on the MongoDB profile class but keeps null descriptors.
			 */
			MONGODB(mongodbKey, ProfileMongoDB.class.getName()) {

				@Override
				public String start() {
					return "start";
				}

				@Override
				public String end() {
					return "end";
				}

			},

			/**
			 * Built with the one-argument constructor, so getClassName() is null and only the key
			 * is set.
			 */
			MONGODB_CURSOR(mongodbCursorKey),

			MONGODB_CONNECTION(mongodbConnectionKey),

			/**
			 * METHOD_PARAMETER and METHOD_RETURN both name "capture" on the same class, so only
			 * the descriptor tells the two hooks apart; keep the descriptors distinct.
			 */
			METHOD_PARAMETER(methodParameterKey, ProfileMethod.class.getName()) {

				@Override
				public Patch create() {
					return new AsmCaptureArgs.Builder("_j5_jm10_", this).build();
				}

				@Override
				public String start() {
					return "capture";
				}

				@Override
				public String startSignature() {
					return "(" +

							"I" +
							"Ljava/lang/String;" +
							"Laries/base/Parameter;" +

							")" +
							"V";
				}

			},

			METHOD_RETURN(methodReturnKey, ProfileMethod.class.getName()) {

				@Override
				public String start() {
					return "capture";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/String;" +
							"Ljava/lang/Object;" +
							"I" +

							")" +
							"V";
				}

			},

			/**
			 * Unlike the other naming parameter constants, the hook here is namingUseInner.
			 */
			SERVICE_NAMING_PARAMETER(serviceNamingParameterKey, ServiceNaming.class.getName()) {
				@Override
				public Patch create() {
					return new AsmCaptureArgs.Builder("_j5_js1_", this).build();
				}

				@Override
				public String start() {
					return "namingUseInner";
				}

				@Override
				public String startSignature() {
					return "(" +

							"I" +
							"Ljava/lang/String;" +
							"Laries/base/Parameter;" +

							")" +
							"V";
				}
			},

			SERVICE_NAMING_RETURN(serviceNamingReturnKey, ServiceNaming.class.getName()) {
				@Override
				public String start() {
					return "naming";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/String;" +
							"Ljava/lang/Object;" +
							"I" +

							")" +
							"V";
				}
			},

			/**
			 * SERVICE_APPEND_NAMING_PARAMETER, SERVICE_APPEND_NAMING_RETURN and
			 * SERVICE_APPEND_NAMING all name appendNaming, told apart only by their descriptors:
			 * the parameter shape, the return shape, and int with String.
			 */
			SERVICE_APPEND_NAMING_PARAMETER(serviceAppendNamingParameterKey, ServiceNaming.class.getName()) {
				@Override
				public Patch create() {
					return new AsmCaptureArgs.Builder("_j5_jxa1_", this).build();
				}

				@Override
				public String start() {
					return "appendNaming";
				}

				@Override
				public String startSignature() {
					return "(" +

							"I" +
							"Ljava/lang/String;" +
							"Laries/base/Parameter;" +

							")" +
							"V";
				}
			},

			SERVICE_APPEND_NAMING_RETURN(serviceAppendNamingReturnKey, ServiceNaming.class.getName()) {
				@Override
				public String start() {
					return "appendNaming";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/String;" +
							"Ljava/lang/Object;" +
							"I" +

							")" +
							"V";
				}
			},

			SERVICE_APPEND_NAMING(serviceAppendNamingKey, ServiceNaming.class.getName()) {
				@Override
				public String start() {
					return "appendNaming";
				}

				@Override
				public String startSignature() {
					return "(" +

							"I" +
							"Ljava/lang/String;" +

							")" +
							"V";
				}
			},

			/**
			 * Uses the parameter-style descriptor with its own AsmCaptureArgs prefix.
			 */
			SERVICE_GUID_URL_CONNECTION(serviceGuidUrlConnectionKey, ProfileService.class.getName()) {
				@Override
				public Patch create() {
					return new AsmCaptureArgs.Builder("_j5_ja5_", this).build();
				}

				@Override
				public String start() {
					return "sendGuidByHttp";
				}

				@Override
				public String startSignature() {
					return "(" +

							"I" +
							"Ljava/lang/String;" +
							"Laries/base/Parameter;" +

							")" +
							"V";
				}
			},

			/**
			 * SERVICE_GUID, SERVICE_USER and TRANSACTION_CLIENT_IP each come as a parameter
			 * constant that builds a capture patch and a return constant whose create() returns
			 * null.
			 */
			SERVICE_GUID_PARAMETER(serviceGuidParameterKey, ProfileService.class.getName()) {
				@Override
				public Patch create() {
					return new AsmCaptureArgs.Builder("_j5_ja6_", this).build();
				}

				@Override
				public String start() {
					return "setGuidByParameter";
				}

				@Override
				public String startSignature() {
					return "(" +

							"I" +
							"Ljava/lang/String;" +
							"Laries/base/Parameter;" +

							")" +
							"V";
				}
			},

			SERVICE_GUID_RETURN(serviceGuidReturnKey, ProfileService.class.getName()) {
				@Override
				public String start() {
					return "setGuidByReturn";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/String;" +
							"Ljava/lang/Object;" +
							"I" +

							")" +
							"V";
				}
			},

			SERVICE_USER_PARAMETER(serviceUserParameterKey, ProfileService.class.getName()) {
				@Override
				public Patch create() {
					return new AsmCaptureArgs.Builder("_j5_ja7_", this).build();
				}

				@Override
				public String start() {
					return "setUserByParameter";
				}

				@Override
				public String startSignature() {
					return "(" +

							"I" +
							"Ljava/lang/String;" +
							"Laries/base/Parameter;" +

							")" +
							"V";
				}
			},

			SERVICE_USER_RETURN(serviceUserReturnKey, ProfileService.class.getName()) {
				@Override
				public String start() {
					return "setUserByReturn";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/String;" +
							"Ljava/lang/Object;" +
							"I" +

							")" +
							"V";
				}
			},

			TRANSACTION_CLIENT_IP_PARAMETER(transactionClientIpParameterKey, ProfileService.class.getName()) {
				@Override
				public Patch create() {
					return new AsmCaptureArgs.Builder("_j5_ja8_", this).build();
				}

				@Override
				public String start() {
					return "setClientIpByParameter";
				}

				@Override
				public String startSignature() {
					return "(" +

							"I" +
							"Ljava/lang/String;" +
							"Laries/base/Parameter;" +

							")" +
							"V";
				}
			},

			TRANSACTION_CLIENT_IP_RETURN(transactionClientIpReturnKey, ProfileService.class.getName()) {
				@Override
				public String start() {
					return "setClientIpByReturn";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/String;" +
							"Ljava/lang/Object;" +
							"I" +

							")" +
							"V";
				}
			},

			/**
			 * Start and end hook names only; descriptors stay null.
			 */
			HTTP_SERVICE(httpServiceKey, ProfileService.class.getName()) {

				@Override
				public String start() {
					return "start";
				}

				@Override
				public String end() {
					return "end";
				}

			},

			/**
			 * sendError takes one int and returns void.
			 */
			HTTP_SERVLET_RESPONSE(httpServletResponseKey, ProfileHttpServletResponse.class.getName()) {
				@Override
				public String start() {
					return "sendError";
				}

				@Override
				public String startSignature() {
					return "(I)V";
				}
			},

			/**
			 * The start hook takes a Thread and a String; the end hook takes a Thread and a
			 * Throwable.
			 */
			PROFILE_THREAD(profileThreadKey, ProfileThread.class.getName()) {
				@Override
				public String start() {
					return "profile";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Thread;" +
							"Ljava/lang/String;" +

							")" +
							"V";
				}

				@Override
				public String end() {
					return "end";
				}

				@Override
				public String endSignature() {
					return "(" +

							"Ljava/lang/Thread;" +
							"Ljava/lang/Throwable;" +

							")" +
							"V";
				}
			},

			/**
			 * Differs from PROFILE_THREAD only in the start descriptor, whose second argument is a
			 * Thread instead of a String.
			 */
			PROFILE_THREAD_FOR_IBM(profileThreadForIbmKey, ProfileThread.class.getName()) {
				@Override
				public String start() {
					return "profile";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Thread;" +
							"Ljava/lang/Thread;" +

							")" +
							"V";
				}

				@Override
				public String end() {
					return "end";
				}

				@Override
				public String endSignature() {
					return "(" +

							"Ljava/lang/Thread;" +
							"Ljava/lang/Throwable;" +

							")" +
							"V";
				}
			},

			/**
			 * The start hook is named "constructor" and takes one Object.
			 */
			PROFILE_THREAD_INTERFACE(profileThreadInterfaceKey, ProfileThread.class.getName()) {
				@Override
				public String start() {
					return "constructor";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +

							")" +
							"V";
				}
			},

			/**
			 * invokeStart takes and returns an Object; invokeEnd takes an Object and a Throwable.
			 */
			PROFILE_THREAD_INTERFACE_INVOKE(profileThreadInterfaceInvokeKey, ProfileThread.class.getName()) {
				@Override
				public String start() {
					return "invokeStart";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +

							")" +
							"Ljava/lang/Object;";
				}

				@Override
				public String end() {
					return "invokeEnd";
				}

				@Override
				public String endSignature() {
					return "(" +

							"Ljava/lang/Object;" +
							"Ljava/lang/Throwable;" +

							")" +
							"V";
				}
			},

			/**
			 * create() passes the outer BCI_TYPE.SAP rather than this, since the builder takes the
			 * outer enum; the reference is read only when create() is called, after both enums are
			 * initialized. The start hook takes a String, the end hook takes nothing.
			 */
			SAP(sapKey, ProfileSap.class.getName()) {

				@Override
				public Patch create() {
					return new AsmSap.Builder(BCI_TYPE.SAP).build();
				}

				@Override
				public String start() {
					return "start";
				}

				@Override
				public String startSignature() {
					return "(" +
							"Ljava/lang/String;" +
							")" +
							"V";
				}

				@Override
				public String end() {
					return "end";
				}

				@Override
				public String endSignature() {
					return "()" +
							"V";
				}
			},

			/**
			 * As with SAP, create() passes the outer constant; programName takes nothing and
			 * returns a String.
			 */
			SAP_PROGRAM_NAME(sapProgramNameKey, ProfileSap.class.getName()) {

				@Override
				public Patch create() {
					return new AsmSapProgramName.Builder(BCI_TYPE.SAP_PROGRAM_NAME).build();
				}

				@Override
				public String start() {
					return "programName";
				}

				@Override
				public String startSignature() {
					return "()" +
							"Ljava/lang/String;";
				}

			},

			/**
			 * setKind takes one byte, descriptor B.
			 */
			DB_KIND(dbKindKey, ProfileSQL.class.getName()) {

				@Override
				public String start() {
					return "setKind";
				}

				@Override
				public String startSignature() {
					return "(" +
							"B" +
							")" +
							"V";
				}

			},

			/**
			 * stackTrace takes one String and returns void.
			 */
			STACK_TRACE(stackTraceKey, ProfileMethod.class.getName()) {

				@Override
				public String start() {
					return "stackTrace";
				}

				@Override
				public String startSignature() {
					return "(" +
							"Ljava/lang/String;" +
							")" +
							"V";
				}

			},

			/**
			 * Field only; no hooks, so start() and end() stay null.
			 */
			OUT_OF_MEMORY(outOfMemoryKey, PlatformObjectCounter.class.getName()) {

				@Override
				public String fieldName() {
					return "out_of_memory";
				}

				@Override
				public String fieldSignature() {
					return "Z";
				}

			},

			/**
			 * add takes a java.util.Map and returns void.
			 */
			MAP(mapKey, PlatformObjectCounter.class.getName()) {

				@Override
				public String start() {
					return "add";
				}

				@Override
				public String startSignature() {
					return "(" +
							"Ljava/util/Map;" +
							")" +
							"V";
				}

			},

			/**
			 * The only Type constant overriding getId; all others return null from it.
			 */
			SOCKET_CHANNEL(socketChannelKey, ProfileSocket.class.getName()) {

				@Override
				public String getId() {
					return "__AAA__";
				}

				@Override
				public String start() {
					return "afterConnect";
				}

				@Override
				public String startSignature() {
					return "(" +
							"Ljava/lang/Object;" +
							"Ljava/net/SocketAddress;" +
							")" +
							"V";
				}

			},

			/**
			 * Key only; className and every hook part are null.
			 */
			VENDOR_WRAP_CONSTRUCTOR(vendorWrapConstructorKey),

			/**
			 * Only create() is defined; all hook and field parts stay null.
			 */
			RMI_ADD_ABSTRACT_SET_GUID_METHOD(rmiAddAbstractSetGuidMethodKey, ProfileRmi.class.getName()) {
				@Override
				public Patch create() {
					return new ASMRmiAddAbstractSetGuidMethod.Builder(this).build();
				}
			},

			/**
			 * sendGuid takes Object, int, String, int and String; sendGuidEnd takes one Object.
			 */
			RMI_SEND_GUID(rmiSendGuidKey, ProfileRmi.class.getName()) {
				@Override
				public String start() {
					return "sendGuid";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Ljava/lang/Object;" +
							"I" +
							"Ljava/lang/String;" +
							"I" +
							"Ljava/lang/String;" +

							")" +
							"V";
				}

				@Override
				public String end() {
					return "sendGuidEnd";
				}

				@Override
				public String endSignature() {
					return "(" +

							"Ljava/lang/Object;" +

							")" +
							"V";
				}
			},


			/**
			 * receiveGuid takes String, long (J), short (S) and int, and returns a String.
			 */
			RMI_RECEIVE_GUID(rmiReceiveGuidKey, ProfileRmi.class.getName()) {
				@Override
				public String start() {
					return "receiveGuid";
				}

				@Override
				public String startSignature() {
					return "(" +
							"Ljava/lang/String;" +
							"J" +
							"S" +
							"I" +
							")" +
							"Ljava/lang/String;";
				}
			},

			/**
			 * deployWarStart takes a Parameter and returns an Object; deployWarEnd takes two
			 * Objects and a Throwable.
			 */
			DEPLOY_WAR(deployWarKey, ProfileDeploy.class.getName()) {
				@Override
				public String start() {
					return "deployWarStart";
				}

				@Override
				public String startSignature() {
					return "(" +

							"Laries/base/Parameter;" +

							")" +
							"Ljava/lang/Object;";
				}

				@Override
				public String end() {
					return "deployWarEnd";
				}

				@Override
				public String endSignature() {
					return "(" +

							"Ljava/lang/Object;" +
							"Ljava/lang/Object;" +
							"Ljava/lang/Throwable;" +

							")" +
							"V";
				}
			},

			/**
			 * Key only, like VENDOR_WRAP_CONSTRUCTOR.
			 */
			DEPLOY_DIRECTORY(deployDirectoryKey);

			private final String typeName;
			/**
			 * Set only by the two-argument constructor; stays null otherwise.
			 */
			private String className;

			/**
			 * Leaves className null, so getClassName() returns null for these constants.
			 */
			Type(String typeName) {
				this.typeName = typeName;
			}

			Type(String typeName, String className) {
				this.typeName = typeName;
				this.className = className;
			}

			@Override
			public String getType() {
				return this.typeName;
			}

			/**
			 * No patch by default; only constants with their own create() produce one.
			 */
			@Override
			public Patch create() {
				return null;
			}

			@Override
			public String getId() {
				return null;
			}

			@Override
			public String getClassName() {
				return this.className;
			}

			/**
			 * Default null means the constant defines no field.
			 */
			@Override
			public String fieldName() {
				return null;
			}

			@Override
			public String fieldSignature() {
				return null;
			}

			/**
			 * Default null means no start hook; end() and its descriptor default the same way.
			 */
			@Override
			public String start() {
				return null;
			}

			@Override
			public String startSignature() {
				return null;
			}

			@Override
			public String end() {
				return null;
			}

			@Override
			public String endSignature() {
				return null;
			}
		}
	}

}
