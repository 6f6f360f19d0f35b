/*
 * Maps each BCI_TYPE to a Patch by calling the matching builder with bciType, often together with
 * a field id or key from Constants. One patch class can serve several types; the field id passed
 * in is what tells those types apart. Any type without a case gets null, and PatchExecutor then
 * falls back to bciType.create().
 */
package aries.control.bci;

import aries.control.bci.async.AsmIbmThread;
import aries.control.bci.async.AsmMap;
import aries.control.bci.async.AsmOutOfMemory;
import aries.control.bci.async.AsmSocketChannelConnect;
import aries.control.bci.async.AsmThread;
import aries.control.bci.async.AsmThreadInterface;
import aries.control.bci.async.AsmThreadInterfaceInvoke;

import static aries.control.bci.Constants.*;

public class BCIFactory {
	/**
	 * Only the static create method is used; no instances are made.
	 */
	private BCIFactory(){}
	
	public static Patch create(BCI_TYPE bciType) {
		switch (bciType) {
		// 	1: JDBC, MONGODB, NATIVE SQL
			case EXTERNAL_CALL_NAMING_RETURN:
				// AsmCaptureReturn is also used for METHOD_RETURN, the SERVICE_* return types and
				// TRANSACTION_CLIENT_IP_RETURN; each of these differs only in its field id, for
				// example JX3 here and JM9 for METHOD_RETURN.
				return new AsmCaptureReturn.Builder(FIELD_ID_JX3, bciType).build();
			case GET_CONNECTION:
				return new ASMGetConnection.Builder(FIELD_ID_JW1, bciType).build();
			case CLOSE_CONNECTION:
				return new ASMCloseConnection.Builder(bciType).build();
			case CONSTRUCT_JDBC:
				return new ASMConstructJDBC.Builder(bciType).build();
			case CLOSE_JDBC:
				return new ASMCloseJDBC.Builder(bciType).build();
			case NATIVE_SQL:
				return new ASMNativeSQL.Builder(bciType).build();
			case SQL_RS_OPEN:
				// The same open, close and next classes handle both result sets and statements;
				// FIELD_ID_JF_RS selects the result-set case and FIELD_ID_JF_LEAK the statement
				// case.
				return new AsmJdbcObjectOpen.Builder(FIELD_ID_JF_RS, bciType).build();
			case SQL_RS_CLOSE:
				return new AsmJdbcObjectClose.Builder(FIELD_ID_JF_RS, bciType).build();
			case SQL_RS_NEXT:
				return new AsmJdbcResultSetNext.Builder(FIELD_ID_JF_RS, bciType).build();
			case SQL_STMT_OPEN:
				return new AsmJdbcObjectOpen.Builder(FIELD_ID_JF_LEAK, bciType).build();
			case SQL_STMT_CLOSE:
				return new AsmJdbcObjectClose.Builder(FIELD_ID_JF_LEAK, bciType).build();
			// The open and close leak types build the same ASMLeakChecker, and only bciType
			// distinguishes them.
			case LEAK_CHECKER_OPEN:
				return new ASMLeakChecker.Builder(bciType).build();
			case LEAK_CHECKER_CLOSE:
				return new ASMLeakChecker.Builder(bciType).build();
			case MONGODB:
				return new ASMMongoDBCollection.Builder(FIELD_ID_MONGODB, bciType).build();
			case MONGODB_CURSOR:
				return new ASMMongoDBCursor.Builder(FIELD_ID_MONGODB_CURSOR, bciType).build();
			case MONGODB_CONNECTION:
				// This case passes a connection key constant, not a FIELD_ID_ value.
				return new ASMMongoDBConnection.Builder(ARIES_MONGODB_CONNECTION_KEY, bciType).build();
		//	2: SERVICE, METHOD
			case METHOD_RETURN:
				return new AsmCaptureReturn.Builder(FIELD_ID_JM9, bciType).build();
			case SERVICE_NAMING_RETURN:
				return new AsmCaptureReturn.Builder(FIELD_ID_JS3, bciType).build();
			case SERVICE_APPEND_NAMING_RETURN:
				return new AsmCaptureReturn.Builder(FIELD_ID_JXA2, bciType).build();
			case SERVICE_APPEND_NAMING:
				return new AsmCaptureString.Builder(bciType).build();
			case SERVICE_GUID_RETURN:
				return new AsmCaptureReturn.Builder(FIELD_ID_JA2, bciType).build();
			case SERVICE_USER_RETURN:
				return new AsmCaptureReturn.Builder(FIELD_ID_JA4, bciType).build();
			case TRANSACTION_CLIENT_IP_RETURN:
				return new AsmCaptureReturn.Builder(FIELD_ID_JA9, bciType).build();
			case HTTP_SERVLET_RESPONSE:
				return new ASMHttpServletResponse.Builder(bciType).build();
			case HTTP_SERVICE:
				// HTTP_SERVICE is the only case that sets a check method, "reject", on its
				// builder.
				return new ASMHttpServiceProfile.Builder(FIELD_ID_JF0, bciType).withCheckMethod("reject").build();
			case PROFILE_THREAD:
				return new AsmThread.Builder(FIELD_ID_JE1, bciType).build();
			case PROFILE_THREAD_FOR_IBM:
				// The IBM thread variant uses FIELD_ID_JE2, while the standard thread profile uses
				// FIELD_ID_JE1.
				return new AsmIbmThread.Builder(FIELD_ID_JE2, bciType).build();
			case PROFILE_THREAD_INTERFACE:
				return new AsmThreadInterface.Builder(bciType).build();
			case PROFILE_THREAD_INTERFACE_INVOKE:
				return new AsmThreadInterfaceInvoke.Builder(FIELD_ID_JE4, bciType).build();
		//	3: VENDOR
			case DB_KIND:
				return new ASMDBKind.Builder(bciType).build();
			case STACK_TRACE:
				return new ASMStackTrace.Builder(bciType).build();
			case OUT_OF_MEMORY:
				return new AsmOutOfMemory.Builder(bciType).build();
			case MAP:
				return new AsmMap.Builder(bciType).build();
			case SOCKET_CHANNEL:
				return new AsmSocketChannelConnect.Builder(bciType).build();
			case VENDOR_WRAP_CONSTRUCTOR:
				return new ASMVendorWrapSuper.Builder(bciType).build();
		//	4: RMI
			case RMI_SEND_GUID:
				return new ASMRmiSendGuid.Builder(bciType).build();
			case RMI_RECEIVE_GUID:
				return new ASMRmiReceiveGuid.Builder(FIELD_ID_RMI_REMOTE_JENNIFER_INFO, bciType).build();
		//	5: DEPLOY WAR
			case DEPLOY_WAR:
				return new ASMDeployWar.Builder(FIELD_ID_DEPLOY_WAR, bciType).build();
		}
		// Reached for any constant without a case; a null bciType throws NullPointerException at
		// the switch.
		return null;
	}
}
