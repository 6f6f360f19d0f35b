/*
 * Turns monitoring records into ImmutableByteArray payloads: active services, finished
 * transactions, profile entries, stack-trace samples, connection counts and several metric
 * records. Each record is encoded field by field with RawDataMarshaller or one of the single-type
 * marshallers. RawDataMarshaller.marshallVarLengthList (or ByteArrayListMarshaller) then joins the
 * pieces in a fixed order, so an item's position is the format. Nested values reuse shared
 * constants: OUTGOING, INCOMING, HOST_PORT and BYTE_ARRAY_MARSHALLER are embedded inside service,
 * transaction and profile entries, and PROFILE_ITEM dispatches each entry to a per-type detail
 * marshaller. Arrays go through the private generic marshallVarLengthList, which lifts an element
 * marshaller to a list marshaller. The class keeps no mutable state; every marshaller constant is
 * an anonymous class with no fields of its own.
 */
package aries.runtime.recorder.active;

import aries.base.util.RawDataMarshaller;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.lang.profile.IpPort;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiDBMessage;
import aries.lang.profile.PiData;
import aries.lang.profile.PiError;
import aries.lang.profile.PiException;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiFile;
import aries.lang.profile.PiMessage;
import aries.lang.profile.PiMethod;
import aries.lang.profile.PiMethodParameter;
import aries.lang.profile.PiMethodReturn;
import aries.lang.profile.PiSocket;
import aries.lang.profile.PiSql;
import aries.lang.profile.PiSqlFetch;
import aries.lang.profile.PiThread;
import aries.runtime.marshalldata.CICSMetrics;
import aries.runtime.marshalldata.DBConnectionCountMarshallData;
import aries.runtime.marshalldata.JenniferFrontMeasureMarshallData;
import aries.runtime.marshalldata.StackTraceMarshallData;
import aries.runtime.tracer.IncomingRemoteCallInfoStatus;
import aries.runtime.tracer.service.TransactionMarshalData;
import aries.util.ByteArrayListMarshaller;
import aries.util.ByteMarshaller;
import aries.util.CommonRawDataMarshaller;
import aries.util.ImmutableByteArray;
import aries.util.ImmutableListMarshaller;
import aries.util.ImmutableListUsingArray;
import aries.util.Int32Marshaller;
import aries.util.Marshaller;
import aries.util.NullableMarshaller;
import aries.util.ShrankInt16Marshaller;
import aries.util.ShrankInt32Marshaller;
import aries.util.ShrankInt64Marshaller;
import aries.util.StringMarshaller;

import java.util.ArrayList;
import java.util.List;

public class RawDataFromAgentObject {
	/**
	 * Private, so the class is used only through its static members.
	 */
	private RawDataFromAgentObject() {
	}

	/**
	 * Encodes one active service as a 20-item list, in the order of the arguments to
	 * marshallVarLengthList below. The anonymous class refers to BYTE_ARRAY_MARSHALLER, INCOMING
	 * and OUTGOING, which are declared further down. This works because those static fields are
	 * read only when marshall runs, after class initialization has assigned them. A call made
	 * while this class is still initializing could see them as null.
	 */
	public static final Marshaller<ActiveServiceMarshallData> ACTIVE_SERVICE = new Marshaller<ActiveServiceMarshallData>() {
		@Override
		public ImmutableByteArray marshall(ActiveServiceMarshallData service) {

			// serviceHash and txid use the plain Int32/Int64 calls while most numbers use the
			// Shrank forms; a slot's bytes depend on which call it uses, so change a call only
			// together with whatever reads that slot.
			final ImmutableByteArray serviceHashBytes = RawDataMarshaller.marshallInt32(service.serviceHash);
			final ImmutableByteArray elapsedTimeBytes = RawDataMarshaller.marshallShrankInt64(service.elapsedTime);
			final ImmutableByteArray txidBytes = RawDataMarshaller.marshallInt64(service.txid);
			final ImmutableByteArray wmonidBytes = RawDataMarshaller.marshallShrankInt64(service.wmonid);
			final ImmutableByteArray threadHashBytes = RawDataMarshaller.marshallShrankInt32(service.threadHash);
			// ipAddr and both remote-call infos are passed to NullableMarshaller together with
			// their element marshaller, rather than being encoded directly.
			final ImmutableByteArray ipAddrBytes = NullableMarshaller.marshall(BYTE_ARRAY_MARSHALLER, service.ipAddr);
			final ImmutableByteArray incomingRemoteCallInfoBytes = NullableMarshaller.marshall(INCOMING,
					service.incomingRemoteCallInfo);
			final ImmutableByteArray cpuTimeBytes = RawDataMarshaller.marshallShrankInt64(service.cpuTime);
			final ImmutableByteArray runningDataSourceNameBytes = RawDataMarshaller
					.marshallString(service.runningDataSourceName);
			final ImmutableByteArray runningConnectionNameBytes = RawDataMarshaller
					.marshallString(service.runningConnectionName);
			final ImmutableByteArray runningModeBytes = RawDataMarshaller.marshallByte(service.runningMode);
			final ImmutableByteArray runningHashBytes = RawDataMarshaller.marshallShrankInt32(service.runningHash);
			final ImmutableByteArray runningTimeBytes = RawDataMarshaller.marshallShrankInt32(service.runningTime);
			// This slot calls ShrankInt32Marshaller directly, while its neighbours call
			// RawDataMarshaller.marshallShrankInt32; keep each slot's call as it is when editing.
			final ImmutableByteArray runningSherpaOracleSequenceBytes = ShrankInt32Marshaller
					.marshall(service.runningSherpaOracleSequence);
			final ImmutableByteArray runningSherpaOracleInstanceNameBytes = RawDataMarshaller
					.marshallString(service.runningSherpaOracleInstanceName);
			final ImmutableByteArray outgoingRemoteCallInfoBytes = NullableMarshaller.marshall(OUTGOING,
					service.outgoingRemoteCallInfo);
			final ImmutableByteArray sqlCountBytes = RawDataMarshaller.marshallShrankInt32(service.sqlCount);
			final ImmutableByteArray fetchCountBytes = RawDataMarshaller.marshallShrankInt32(service.fetchCount);
			final ImmutableByteArray statusCodeBytes = RawDataMarshaller.marshallShrankInt32(service.statusCode);
			final ImmutableByteArray startTimeBytes = RawDataMarshaller.marshallShrankInt64(service.startTime);
			// The argument order is the wire order: serviceHash is slot 0, outgoingRemoteCallInfo
			// slot 15 and startTime slot 19, so reordering or removing an argument shifts every
			// later slot.
			return RawDataMarshaller.marshallVarLengthList(serviceHashBytes, elapsedTimeBytes, txidBytes, wmonidBytes,
					threadHashBytes, ipAddrBytes, incomingRemoteCallInfoBytes, cpuTimeBytes, runningDataSourceNameBytes,
					runningConnectionNameBytes, runningModeBytes, runningHashBytes, runningTimeBytes,
					runningSherpaOracleSequenceBytes, runningSherpaOracleInstanceNameBytes,
					outgoingRemoteCallInfoBytes, sqlCountBytes, fetchCountBytes, statusCodeBytes, startTimeBytes);
		}
	};

	/**
	 * Encodes the array as one list, each element through ACTIVE_SERVICE in index order;
	 * package-private, so only callers in this package reach it.
	 */
	static ImmutableByteArray marshallActiveServiceList(final ActiveServiceMarshallData[] services) {
		return marshallVarLengthList(ACTIVE_SERVICE, services);
	}

	/**
	 * Encodes an outgoing remote call as six items. Only the ip/port slot goes through
	 * NullableMarshaller, with HOST_PORT as its element marshaller. The OrZero fields are written
	 * as plain numbers by the standalone Shrank marshallers, so those slots have no separate
	 * absent marker.
	 */
	private static final Marshaller<OutgoingRemoteCallInfoStatus> OUTGOING = new Marshaller<OutgoingRemoteCallInfoStatus>() {
		@Override
		public ImmutableByteArray marshall(OutgoingRemoteCallInfoStatus status) {
			final ImmutableByteArray remoteCallTypeBytes = RawDataMarshaller.marshallByte(status.remoteCallType);
			final ImmutableByteArray remoteIpPortBytes = NullableMarshaller.marshall(HOST_PORT,
					status.remoteIpPortOrNull);
			final ImmutableByteArray remoteCallKeyBytes = ShrankInt64Marshaller
					.marshall(status.remoteCallKeyOrZero);
			final ImmutableByteArray receiverSidBytes = ShrankInt16Marshaller.marshall(status.receiverSidOrZero);
			final ImmutableByteArray receiverInstanceOidBytes = ShrankInt32Marshaller
					.marshall(status.receiverInstanceOidOrZero);
			final ImmutableByteArray fullMethodDescriptionHashKeyBytes = ShrankInt32Marshaller
					.marshall(status.fullMethodDescriptionHashKeyOrZero);
			return RawDataMarshaller.marshallVarLengthList(remoteCallTypeBytes, remoteIpPortBytes, remoteCallKeyBytes,
					receiverSidBytes, receiverInstanceOidBytes, fullMethodDescriptionHashKeyBytes);
		};
	};

	/**
	 * Encodes an incoming remote call as three items written with the plain, non-Shrank calls: an
	 * Int64 key, an Int16 caller domain and an Int32 caller oid. ACTIVE_SERVICE and
	 * marshallTransaction embed it through NullableMarshaller.
	 */
	public static final Marshaller<IncomingRemoteCallInfoStatus> INCOMING = new Marshaller<IncomingRemoteCallInfoStatus>() {
		@Override
		public ImmutableByteArray marshall(IncomingRemoteCallInfoStatus status) {
			final ImmutableByteArray remoteCallKeyBytes = RawDataMarshaller.marshallInt64(status.remoteCallKey);
			final ImmutableByteArray callerDomainIdBytes = RawDataMarshaller.marshallInt16(status.callerDomainId);
			final ImmutableByteArray callerOidBytes = RawDataMarshaller.marshallInt32(status.callerOid);
			return RawDataMarshaller.marshallVarLengthList(remoteCallKeyBytes, callerDomainIdBytes, callerOidBytes);
		};
	};

	/**
	 * Encodes an IpPort as its address string followed by the port; OUTGOING uses it for the
	 * remote endpoint.
	 */
	public static final Marshaller<IpPort> HOST_PORT = new Marshaller<IpPort>() {
		@Override
		public ImmutableByteArray marshall(IpPort hostPort) {
			final ImmutableByteArray ipAddressBytes = RawDataMarshaller.marshallString(hostPort.ipAddress);
			final ImmutableByteArray portBytes = RawDataMarshaller.marshallShrankInt32(hostPort.port);
			return RawDataMarshaller.marshallVarLengthList(ipAddressBytes, portBytes);
		};
	};

	// .transaction
	public static ImmutableByteArray marshallTransaction(TransactionMarshalData x) {
		// Encodes a transaction as a 22-item list read from its getters. Counting from zero, slots
		// 11 (ipaddr) and 14 (guid) are byte arrays passed through NullableMarshaller with
		// BYTE_ARRAY_MARSHALLER, and slot 17 embeds INCOMING the same way.
		final ImmutableByteArray xTypeBytes = RawDataMarshaller.marshallByte(x.getXType());
		final ImmutableByteArray endTimeBytes = RawDataMarshaller.marshallShrankInt64(x.getEndTime());
		final ImmutableByteArray elapsedTimeBytes = RawDataMarshaller.marshallShrankInt64(x.getElapsedTime());
		final ImmutableByteArray cpuTimeBytes = RawDataMarshaller.marshallShrankInt64(x.getCpuTime());
		final ImmutableByteArray sqlCountBytes = RawDataMarshaller.marshallShrankInt32(x.getSqlCount());
		final ImmutableByteArray sqlTimeBytes = RawDataMarshaller.marshallShrankInt64(x.getSqlTime());
		final ImmutableByteArray externalCallCountBytes = RawDataMarshaller.marshallShrankInt32(x.getExternalCallCount());
		final ImmutableByteArray externalCallTimeBytes = RawDataMarshaller.marshallShrankInt64(x.getExternalCallTime());
		final ImmutableByteArray fetchCountBytes = RawDataMarshaller.marshallShrankInt32(x.getFetchCount());
		final ImmutableByteArray fetchTimeBytes = RawDataMarshaller.marshallShrankInt64(x.getFetchTime());
		final ImmutableByteArray txidBytes = RawDataMarshaller.marshallInt64(x.getTxid());
		final ImmutableByteArray ipaddrBytes = NullableMarshaller.marshall(BYTE_ARRAY_MARSHALLER, x.getIpaddr());
		final ImmutableByteArray wmonidBytes = RawDataMarshaller.marshallShrankInt64(x.getWmonid());
		final ImmutableByteArray userHashBytes = RawDataMarshaller.marshallShrankInt32(x.getUserHash());
		final ImmutableByteArray guidBytes = NullableMarshaller.marshall(BYTE_ARRAY_MARSHALLER, x.getGuid());
		final ImmutableByteArray browserHashBytes = RawDataMarshaller.marshallShrankInt32(x.getBrowserHash());
		// The error type is always written with marshallInt16, zero included, so every transaction
		// carries this slot.
		final ImmutableByteArray errorTypeBytes = RawDataMarshaller.marshallInt16(x.getErrorTypeOrZero());

		final ImmutableByteArray incomingRemoteCallInfoBytes = NullableMarshaller.marshall(INCOMING,
				x.getIncomingRemoteCallInfo());
		final ImmutableByteArray serviceHashBytes = RawDataMarshaller.marshallInt32(x.getServiceHash());
		// The three ajax fields form the tail of the list: ajaxCall is a boolean slot, and the
		// caller txid and index use the standalone Shrank marshallers.
		final ImmutableByteArray ajaxCallBytes = RawDataMarshaller.marshallShrankBoolean(x.isAjaxCall());
		final ImmutableByteArray ajaxCallersTxidBytes = ShrankInt64Marshaller.marshall(x.getAjaxCallersTxid());
		final ImmutableByteArray ajaxIndexBytes = ShrankInt16Marshaller.marshall(x.getAjaxIndex());

		// This order fixes the slot positions, for example txid at 10 and serviceHash at 18;
		// inserting a field before them moves both.
		return RawDataMarshaller.marshallVarLengthList(
			xTypeBytes, endTimeBytes, elapsedTimeBytes, cpuTimeBytes, sqlCountBytes, 
			sqlTimeBytes, externalCallCountBytes, externalCallTimeBytes, fetchCountBytes, fetchTimeBytes, 
			txidBytes, ipaddrBytes, wmonidBytes, userHashBytes, guidBytes, 
			browserHashBytes, errorTypeBytes, incomingRemoteCallInfoBytes, serviceHashBytes, ajaxCallBytes, 
			ajaxCallersTxidBytes, ajaxIndexBytes);
	}
	
	/**
	 * Adapts RawDataMarshaller.marshallBytes to the Marshaller interface, so byte[] fields can be
	 * handed to NullableMarshaller. It is declared after its first users; see ACTIVE_SERVICE for
	 * why that ordering still works.
	 */
	private static final Marshaller<byte[]> BYTE_ARRAY_MARSHALLER = new Marshaller<byte[]>() {
		@Override
		public ImmutableByteArray marshall(byte[] bytes) {
			return RawDataMarshaller.marshallBytes(bytes);
		}
	};

	// .profile
	public static ImmutableByteArray marshallProfileList(final long transactionId, final int applicationNameKey, final PiData[] profiles) {
		// Builds three items: the transaction id, the application name key and the nested list of
		// profile items. They are joined with ByteArrayListMarshaller, not with the
		// RawDataMarshaller.marshallVarLengthList joiner that most records here use.
		ImmutableByteArray transactionIdBytes = RawDataMarshaller.marshallInt64(transactionId);
		ImmutableByteArray applicationNameKeyBytes = RawDataMarshaller.marshallInt32(applicationNameKey);
		ImmutableByteArray profilesBytes = marshallProfileItems(profiles);
		return ByteArrayListMarshaller.marshall(transactionIdBytes, applicationNameKeyBytes, profilesBytes);
	}

	public static ImmutableByteArray marshallProfileItems(final PiData[] profiles) {
		// Encodes each PiData through PROFILE_ITEM, in array order, into one list.
		return marshallVarLengthList(PROFILE_ITEM, profiles);
	}
	
	/**
	 * Encodes one profile entry as three items: its type byte, the idx/pidx pair from
	 * marshallProfileIndexes, and a detail block whose layout depends on the type. The first item
	 * and the choice of detail layout both come from the same data.profileType, so the type
	 * written always names the layout that follows.
	 */
	protected static final Marshaller<PiData> PROFILE_ITEM = new Marshaller<PiData>() {
		@Override
		public ImmutableByteArray marshall(PiData data) {
			final ImmutableByteArray profileTypeBytes = ByteMarshaller.marshall(data.profileType);
			final ImmutableByteArray indexesBytes = RawDataFromAgentObject.marshallProfileIndexes(data.idx, data.pidx);
			final ImmutableByteArray detailBytes = marshallProfileDetail(data, data.profileType);
			return RawDataMarshaller.marshallVarLengthList(profileTypeBytes, indexesBytes, detailBytes);
		}

		// dispatches on the profile type code to the matching detail marshaller
		private ImmutableByteArray marshallProfileDetail(PiData data, byte type) {
			// Each code must agree with the runtime class of data. For example, profileType 48
			// casts data to PiSql and uses SQL_PROFILE_DETAIL; if data were any other class, the
			// cast would throw ClassCastException. A code not listed, such as 0, reaches the
			// default and throws, so every new profile type needs its own case here.
			switch (type) {
				case -128:
					return FILE_PROFILE_DETAIL.marshall((PiFile) data);
				case -112:
					return SOCKET_PROFILE_DETAIL.marshall((PiSocket) data);
				case -96:
					return EXCEPTION_PROFILE_DETAIL.marshall((PiException) data);
				case -80:
					return THREAD_PROFILE_DETAIL.marshall((PiThread) data);
				case -48:
					return PARAM_PROFILE_DETAIL.marshall((PiMethodParameter) data);
				case -32:
					return RETURN_PROFILE_DETAIL.marshall((PiMethodReturn) data);
				// Code 1 is the only type handled by a static method instead of a Marshaller
				// constant.
				case 1:
					return marshallErrorProfileDetail((PiError) data);
				case 16:
					return METHOD_PROFILE_DETAIL.marshall((PiMethod) data);
				case 32:
					return EXTERNAL_CALL_PROFILE_DETAIL.marshall((PiExternalCall) data);
				case 48:
					return SQL_PROFILE_DETAIL.marshall((PiSql) data);
				case 64:
					return FETCH_PROFILE_DETAIL.marshall((PiSqlFetch) data);
				case 80:
					return MESSAGE_PROFILE_DETAIL.marshall((PiMessage) data);
				case 96:
					return DB_MESSAGE_PROFILE_DETAIL.marshall((PiDBMessage) data);
				default:
					throw new RuntimeException("unexpected profile type=" + type);
			}
		}
	};

	/**
	 * Writes an error entry as start time, start cpu and an error-detail block. The error type and
	 * message text key go to CommonRawDataMarshaller through marshallErrorDetail, so that block's
	 * layout is defined there, not here.
	 */
	private static ImmutableByteArray marshallErrorProfileDetail(final PiError profile) {
		ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
		ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
		ImmutableByteArray errorDetailBytes = marshallErrorDetail(profile.errorType, profile.messageTextKeyOrZero);
		return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, errorDetailBytes);
	}

	/**
	 * Writes idx then pidx as a two-item list; every profile entry carries this pair as its second
	 * item.
	 */
	private static ImmutableByteArray marshallProfileIndexes(final int idx, final int pidx) {
		ImmutableByteArray idxBytes = ShrankInt32Marshaller.marshall(idx);
		ImmutableByteArray pidxBytes = ShrankInt32Marshaller.marshall(pidx);
		return RawDataMarshaller.marshallVarLengthList(idxBytes, pidxBytes);
	}
	
	/**
	 * Seven items: the four Shrank Int64 timings (stime, scpu, time, cpu), the Shrank key and
	 * error text key, and the auto flag as a boolean slot.
	 */
	public static final Marshaller<PiMethod> METHOD_PROFILE_DETAIL = new Marshaller<PiMethod>() {
		@Override
		public ImmutableByteArray marshall(PiMethod profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray timeBytes = RawDataMarshaller.marshallShrankInt64(profile.time);
			ImmutableByteArray cpuBytes = RawDataMarshaller.marshallShrankInt64(profile.cpu);
			ImmutableByteArray keyBytes = RawDataMarshaller.marshallShrankInt32(profile.key);
			ImmutableByteArray errTextKeyBytes = RawDataMarshaller.marshallShrankInt32(profile.errTextKey);
			ImmutableByteArray autoBytes = RawDataMarshaller.marshallShrankBoolean(profile.auto);
			return RawDataMarshaller.marshallVarLengthList(
					stimeBytes, scpuBytes, timeBytes, cpuBytes, keyBytes, errTextKeyBytes, autoBytes);
		}
	};
	
	/**
	 * Ten items. The four timings come first in the same order as the method and SQL details,
	 * followed by the optional outgoing call info through OUTGOING. namingHash and
	 * methodDescriptionHash use Int32Marshaller rather than a Shrank form, and guidOrNull goes
	 * through NullableMarshaller as a String.
	 */
	public static final Marshaller<PiExternalCall> EXTERNAL_CALL_PROFILE_DETAIL = new Marshaller<PiExternalCall>() {
		@Override
		public ImmutableByteArray marshall(PiExternalCall profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray timeBytes = RawDataMarshaller.marshallShrankInt64(profile.time);
			ImmutableByteArray cpuBytes = RawDataMarshaller.marshallShrankInt64(profile.cpu);
			ImmutableByteArray outgoingRemoteCallInfoBytes = NullableMarshaller.marshall(OUTGOING,
					profile.outgoingRemoteCallInfo);
			ImmutableByteArray xtypeBytes = ByteMarshaller.marshall(profile.xtype);
			ImmutableByteArray namingHashBytes = Int32Marshaller.marshall(profile.namingHash);
			ImmutableByteArray methodDescriptionHashBytes = Int32Marshaller.marshall(profile.methodDescriptionHash);
			ImmutableByteArray errTextKeyBytes = ShrankInt32Marshaller.marshall(profile.errTextKey);
			ImmutableByteArray guidBytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, profile.guidOrNull);
			return RawDataMarshaller.marshallVarLengthList(
					stimeBytes, scpuBytes, timeBytes, cpuBytes, outgoingRemoteCallInfoBytes,
					xtypeBytes, namingHashBytes, methodDescriptionHashBytes, errTextKeyBytes, guidBytes);
		}
	};

	/**
	 * Encodes a SQL entry as eighteen items. Counting from zero, slots 12, 13 and 15 always hold a
	 * null String written through NullableMarshaller. Those three slots carry no profile data but
	 * hold dbSessionId at slot 14, the name hash at 16 and guid at 17.
	 */
	public static final Marshaller<PiSql> SQL_PROFILE_DETAIL = new Marshaller<PiSql>() {
		@Override
		public ImmutableByteArray marshall(PiSql profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray timeBytes = RawDataMarshaller.marshallShrankInt64(profile.time);
			ImmutableByteArray cpuBytes = RawDataMarshaller.marshallShrankInt64(profile.cpu);
			ImmutableByteArray outgoingRemoteCallInfoBytes = NullableMarshaller.marshall(OUTGOING,
					profile.outgoingRemoteCallInfo);
			ImmutableByteArray executeMethodBytes = ByteMarshaller.marshall(profile.executeMethod);
			ImmutableByteArray keyBytes = Int32Marshaller.marshall(profile.key);
			ImmutableByteArray sherpaOracleSequenceBytes = ShrankInt32Marshaller.marshall(profile.sherpaOracleSequence);
			// Unlike guid, this String is written with StringMarshaller directly, not through
			// NullableMarshaller.
			ImmutableByteArray sherpaOracleInstanceNameBytes = StringMarshaller.INSTANCE.marshall(profile.sherpaOracleInstanceName);
			// The inline and bound parameter arrays become nested lists through INLINE and BOUND,
			// each element in array order.
			ImmutableByteArray inlineParametersBytes = marshallVarLengthList(INLINE, profile.inlineParameters);
			ImmutableByteArray boundParametersBytes = marshallVarLengthList(BOUND, profile.boundParameters);
			ImmutableByteArray errTextKeyBytes = ShrankInt32Marshaller.marshall(profile.errTextKey);
			// The explicit null means this slot never depends on the profile; dropping it would
			// move dbSessionId and every later slot down by one.
			ImmutableByteArray nullString1Bytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, null); 
			ImmutableByteArray nullString2Bytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, null);
			ImmutableByteArray dbSessionIdBytes = ShrankInt64Marshaller.marshall(profile.dbSessionId);
			ImmutableByteArray nullString3Bytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, null);
			ImmutableByteArray dataSourceOrConnectionNameHashBytes = ShrankInt32Marshaller.marshall(profile.dataSourceOrConnectionNameHashOrN1);
			ImmutableByteArray guidBytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, profile.guidOrNull);
			return RawDataMarshaller.marshallVarLengthList(
					stimeBytes, scpuBytes, timeBytes, cpuBytes, outgoingRemoteCallInfoBytes,
					executeMethodBytes, keyBytes, sherpaOracleSequenceBytes, sherpaOracleInstanceNameBytes, 
					inlineParametersBytes, boundParametersBytes,  
					errTextKeyBytes, nullString1Bytes, nullString2Bytes, dbSessionIdBytes, nullString3Bytes, dataSourceOrConnectionNameHashBytes, guidBytes);
		}

	};
	
	/**
	 * Two items per inline parameter: the value string, then its char index as a Shrank Int32.
	 */
	public static final Marshaller<InlineParameter> INLINE = new Marshaller<InlineParameter>() {
		@Override
		public ImmutableByteArray marshall(InlineParameter v) {
			ImmutableByteArray valueBytes = RawDataMarshaller.marshallString(v.value);
			ImmutableByteArray charIndexBytes = RawDataMarshaller.marshallShrankInt32(v.charIndexOrN1);
			return RawDataMarshaller.marshallVarLengthList(valueBytes, charIndexBytes);
		}
	};

	/**
	 * Five items per bound parameter: key, value, type byte, start char index and end char index.
	 * They are joined with ByteArrayListMarshaller, while INLINE uses
	 * RawDataMarshaller.marshallVarLengthList, so the two parameter kinds are framed by different
	 * helpers.
	 */
	public static final Marshaller<BoundParameter> BOUND = new Marshaller<BoundParameter>() {
		@Override
		public ImmutableByteArray marshall(BoundParameter v) {
			ImmutableByteArray keyBytes = RawDataMarshaller.marshallString(v.key);
			ImmutableByteArray valueBytes = RawDataMarshaller.marshallString(v.value);
			ImmutableByteArray typeBytes = RawDataMarshaller.marshallByte(v.type);
			ImmutableByteArray startCharIndexBytes = RawDataMarshaller.marshallShrankInt32(v.startCharIndexOrN1);
			ImmutableByteArray endCharIndexBytes = RawDataMarshaller.marshallShrankInt32(v.endCharIndexOrN1);
			return ByteArrayListMarshaller.marshall(
					keyBytes, valueBytes, typeBytes, startCharIndexBytes, endCharIndexBytes);
		}
	};

	/**
	 * Four items: three Shrank Int64 timings and the fetch count; unlike the SQL and method
	 * details, there is no cpu slot.
	 */
	public static final Marshaller<PiSqlFetch> FETCH_PROFILE_DETAIL = new Marshaller<PiSqlFetch>() {
		@Override
		public ImmutableByteArray marshall(PiSqlFetch profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray timeBytes = RawDataMarshaller.marshallShrankInt64(profile.time);
			ImmutableByteArray countBytes = RawDataMarshaller.marshallShrankInt32(profile.count);
			return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, timeBytes, countBytes);
		}
	};
	
	/**
	 * Three timings followed by a message String that may be null, written through
	 * NullableMarshaller.
	 */
	public static final Marshaller<PiMessage> MESSAGE_PROFILE_DETAIL= new Marshaller<PiMessage>() {
		@Override
		public ImmutableByteArray marshall(PiMessage profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray timeBytes = RawDataMarshaller.marshallShrankInt64(profile.time);
			ImmutableByteArray messageBytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, profile.message);
			return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, timeBytes, messageBytes);
		}
	};
	
	/**
	 * Eight items: four timings, the xtype byte, a nullable message, then txid and dbSessionId,
	 * both as Shrank Int64.
	 */
	public static final Marshaller<PiDBMessage> DB_MESSAGE_PROFILE_DETAIL= new Marshaller<PiDBMessage>() {
		@Override
		public ImmutableByteArray marshall(PiDBMessage profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray timeBytes = RawDataMarshaller.marshallShrankInt64(profile.time);
			ImmutableByteArray cpuBytes = RawDataMarshaller.marshallShrankInt64(profile.cpu);
			
			ImmutableByteArray xtypeBytes = RawDataMarshaller.marshallByte(profile.xtype);
			ImmutableByteArray messageBytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, profile.message);
			
			ImmutableByteArray txidBytes = RawDataMarshaller.marshallShrankInt64(profile.txid);
			ImmutableByteArray dbSessionIdBytes = RawDataMarshaller.marshallShrankInt64(profile.dbSessionId);
			return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, timeBytes, cpuBytes, xtypeBytes, messageBytes, txidBytes, dbSessionIdBytes);
		}
	};
	
	/**
	 * Four items: start time, start cpu, xtype byte and name. The name goes straight to
	 * StringMarshaller, without the NullableMarshaller wrapper that message fields use.
	 */
	public static final Marshaller<PiFile> FILE_PROFILE_DETAIL = new Marshaller<PiFile>() {
		@Override
		public ImmutableByteArray marshall(PiFile profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray xtypeBytes = ByteMarshaller.marshall(profile.xtype);
			ImmutableByteArray nameBytes = StringMarshaller.INSTANCE.marshall(profile.name);
			return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, xtypeBytes, nameBytes);
		}
	};


	/**
	 * Same four-item layout as FILE_PROFILE_DETAIL, read from a PiSocket's fields.
	 */
	public static final Marshaller<PiSocket> SOCKET_PROFILE_DETAIL = new Marshaller<PiSocket>() {
		@Override
		public ImmutableByteArray marshall(PiSocket profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray xtypeBytes = ByteMarshaller.marshall(profile.xtype);
			ImmutableByteArray nameBytes = StringMarshaller.INSTANCE.marshall(profile.name);
			return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, xtypeBytes, nameBytes);
		}
	};

	/**
	 * Five items: start time, start cpu, exception name, nullable message, and a nested list of
	 * stack entries as the last item.
	 */
	public static final Marshaller<PiException> EXCEPTION_PROFILE_DETAIL = new Marshaller<PiException>() {
		@Override
		public ImmutableByteArray marshall(PiException profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray nameBytes = StringMarshaller.INSTANCE.marshall(profile.name);
			ImmutableByteArray messageBytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, profile.message);
			// A null stacks array gives a zero-length array, so the last item is built from zero
			// entries instead of failing. For stacks {7, 9}, the loop writes two Shrank Int32
			// items in that order.
			ImmutableByteArray[] stackBytes = new ImmutableByteArray[profile.stacks == null ? 0 : profile.stacks.length];
			for (int i = 0; i < stackBytes.length; i++) {
				stackBytes[i] = ShrankInt32Marshaller.marshall(profile.stacks[i]);
			}
			return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, nameBytes, messageBytes,
					RawDataMarshaller.marshallVarLengthList(stackBytes));
		}
	};

	/**
	 * Five items: the two timings, tid through ShrankInt64Marshaller, the thread name, and a
	 * message that may be null.
	 */
	public static final Marshaller<PiThread> THREAD_PROFILE_DETAIL = new Marshaller<PiThread>() {
		@Override
		public ImmutableByteArray marshall(PiThread profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray tidBytes = ShrankInt64Marshaller.marshall(profile.tid);
			ImmutableByteArray nameBytes = StringMarshaller.INSTANCE.marshall(profile.name);
			ImmutableByteArray messageBytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, profile.message);
			return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, tidBytes, nameBytes, messageBytes);
		}
	};

	/**
	 * Four items: the two timings, key through Int32Marshaller, and the parameter text through
	 * StringMarshaller.
	 */
	public static final Marshaller<PiMethodParameter> PARAM_PROFILE_DETAIL = new Marshaller<PiMethodParameter>() {
		@Override
		public ImmutableByteArray marshall(PiMethodParameter profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray keyBytes = Int32Marshaller.marshall(profile.key);
			ImmutableByteArray paramBytes = StringMarshaller.INSTANCE.marshall(profile.param);
			return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, keyBytes, paramBytes);
		}
	};

	/**
	 * Same layout as PARAM_PROFILE_DETAIL, with the return text in the last slot.
	 */
	public static final Marshaller<PiMethodReturn> RETURN_PROFILE_DETAIL = new Marshaller<PiMethodReturn>() {
		@Override
		public ImmutableByteArray marshall(PiMethodReturn profile) {
			ImmutableByteArray stimeBytes = RawDataMarshaller.marshallShrankInt64(profile.stime);
			ImmutableByteArray scpuBytes = RawDataMarshaller.marshallShrankInt64(profile.scpu);
			ImmutableByteArray keyBytes = Int32Marshaller.marshall(profile.key);
			ImmutableByteArray retBytes = StringMarshaller.INSTANCE.marshall(profile.ret);
			return RawDataMarshaller.marshallVarLengthList(stimeBytes, scpuBytes, keyBytes, retBytes);
		}
	};

	/**
	 * Encodes a stack-trace sample as six items: transaction id, application name key, the hashes
	 * as a nested list through ShrankInt32Marshaller.INSTANCE, thread name hash, collection unit
	 * byte and collect time. Items are gathered in an ArrayList and turned into an array for the
	 * joiner, so the order of the add calls is the slot order.
	 */
	public static final Marshaller<StackTraceMarshallData> STACK_TRACE_V2 = 
		new Marshaller<StackTraceMarshallData>() {
			@Override
			public ImmutableByteArray marshall(StackTraceMarshallData data) {
				List<ImmutableByteArray> items = new ArrayList<>();
				items.add(RawDataMarshaller.marshallInt64(data.transactionId));
				items.add(RawDataMarshaller.marshallShrankInt32(data.applicationNameKeyOrZero));
				items.add(marshallVarLengthList(ShrankInt32Marshaller.INSTANCE, data.stackTraceHashs));
				items.add(RawDataMarshaller.marshallShrankInt32(data.threadNameHashOrZero));
				items.add(RawDataMarshaller.marshallByte(data.collectionUnitOrZero));
				items.add(RawDataMarshaller.marshallShrankInt64(data.collectTime));
				return RawDataMarshaller.marshallVarLengthList(items.toArray(new ImmutableByteArray[0]));
			}
		};

	/**
	 * Three items per entry: the name string, then the total and active counts as Shrank Int32.
	 */
	public static final Marshaller<DBConnectionCountMarshallData> DB_CONNECTION_COUNT = 
		new Marshaller<DBConnectionCountMarshallData>() {
			@Override
			public ImmutableByteArray marshall(DBConnectionCountMarshallData data) {
				final ImmutableByteArray jndiOrDBNameBytes = RawDataMarshaller.marshallString(data.jndiOrDBName);
				final ImmutableByteArray totalBytes = RawDataMarshaller.marshallShrankInt32(data.total); 
				final ImmutableByteArray activeBytes = RawDataMarshaller.marshallShrankInt32(data.active); 
				return RawDataMarshaller.marshallVarLengthList(jndiOrDBNameBytes, totalBytes, activeBytes); 
			}
		};

	public static ImmutableByteArray marshallCICSMetrics(CICSMetrics v) {
		// Encodes the metrics record as a flat 30-item list. Identifying strings and start/stop
		// times come first, then five counts, cpu and wait times, two abend strings, and finally
		// the linked transaction id and application name. Every string here uses marshallString
		// with no NullableMarshaller wrapper.
		final ImmutableByteArray transactionNameBytes = RawDataMarshaller.marshallString(v.transactionName);
		final ImmutableByteArray taskIdBytes = RawDataMarshaller.marshallString(v.taskId);
		final ImmutableByteArray startTimeBytes = RawDataMarshaller.marshallShrankInt64(v.startTime);
		final ImmutableByteArray stopTimeBytes = RawDataMarshaller.marshallShrankInt64(v.stopTime);
		final ImmutableByteArray userIdBytes = RawDataMarshaller.marshallString(v.userId);
		
		final ImmutableByteArray cicsExecutionCountBytes = RawDataMarshaller.marshallShrankInt32(v.cicsExecutionCount);
		final ImmutableByteArray db2RequestCountBytes = RawDataMarshaller.marshallShrankInt32(v.db2RequestCount);
		final ImmutableByteArray cicsLinkCountBytes = RawDataMarshaller.marshallShrankInt32(v.cicsLinkCount);
		final ImmutableByteArray fileAccessCountBytes = RawDataMarshaller.marshallShrankInt32(v.fileAccessCount);
		final ImmutableByteArray cicsSyncPointCountBytes = RawDataMarshaller.marshallShrankInt32(v.cicsSyncPointCount);

		final ImmutableByteArray totalCpuTimeBytes = RawDataMarshaller.marshallShrankInt64(v.totalCpuTime);
		final ImmutableByteArray generalCpuTimeBytes = RawDataMarshaller.marshallShrankInt64(v.generalCpuTime);
		final ImmutableByteArray javaCpuTimeBytes = RawDataMarshaller.marshallShrankInt64(v.javaCpuTime);
		final ImmutableByteArray suspendTimeBytes = RawDataMarshaller.marshallShrankInt64(v.suspendTime);
		final ImmutableByteArray dispatchWaitTimeBytes = RawDataMarshaller.marshallShrankInt64(v.dispatchWaitTime);
		
		final ImmutableByteArray tcbSwitchCountBytes = RawDataMarshaller.marshallShrankInt32(v.tcbSwitchCount);
		final ImmutableByteArray firstWaitTimeBytes = RawDataMarshaller.marshallShrankInt64(v.firstWaitTime);
		final ImmutableByteArray resourceSuspendTimeBytes = RawDataMarshaller.marshallShrankInt64(v.resourceSuspendTime);
		final ImmutableByteArray startWaitTimeBytes = RawDataMarshaller.marshallShrankInt64(v.startWaitTime);
		final ImmutableByteArray mroWaitTimeBytes = RawDataMarshaller.marshallShrankInt64(v.mroWaitTime);
		
		final ImmutableByteArray javaClassCountBytes = RawDataMarshaller.marshallShrankInt32(v.javaClassCount);
		final ImmutableByteArray jvmElapsedTimeBytes = RawDataMarshaller.marshallShrankInt64(v.jvmElapsedTime);
		final ImmutableByteArray jvmSuspendTimeBytes = RawDataMarshaller.marshallShrankInt64(v.jvmSuspendTime);
		final ImmutableByteArray maxTcbDelayTimeBytes = RawDataMarshaller.marshallShrankInt64(v.maxTcbDelayTime);
		final ImmutableByteArray jvmThreadWaitTimeBytes = RawDataMarshaller.marshallShrankInt64(v.jvmThreadWaitTime);
		final ImmutableByteArray pThreadWaitTimeBytes = RawDataMarshaller.marshallShrankInt64(v.pThreadWaitTime);
		
		final ImmutableByteArray originalCicsAbendBytes = RawDataMarshaller.marshallString(v.originalCicsAbend);
		final ImmutableByteArray currentCicsAbendBytes = RawDataMarshaller.marshallString(v.currentCicsAbend);
		
		// The transaction id is the only number in this record written with a plain, non-Shrank
		// call.
		final ImmutableByteArray jenniferTransactionIdBytes = RawDataMarshaller.marshallInt64(
				v.jenniferTransactionId);
		final ImmutableByteArray jenniferApplicationNameBytes = RawDataMarshaller.marshallString(
				v.jenniferApplicationName);
		
		return RawDataMarshaller.marshallVarLengthList(
				transactionNameBytes, taskIdBytes, startTimeBytes, stopTimeBytes, userIdBytes,
				cicsExecutionCountBytes, db2RequestCountBytes, cicsLinkCountBytes, 
				fileAccessCountBytes, cicsSyncPointCountBytes,
				totalCpuTimeBytes, generalCpuTimeBytes, javaCpuTimeBytes, suspendTimeBytes, dispatchWaitTimeBytes,
				tcbSwitchCountBytes, firstWaitTimeBytes, resourceSuspendTimeBytes, startWaitTimeBytes, mroWaitTimeBytes,
				javaClassCountBytes, jvmElapsedTimeBytes, jvmSuspendTimeBytes, maxTcbDelayTimeBytes, 
				jvmThreadWaitTimeBytes, pThreadWaitTimeBytes, originalCicsAbendBytes, currentCicsAbendBytes,
				jenniferTransactionIdBytes, jenniferApplicationNameBytes);
	}
	
	/**
	 * Encodes each element through DB_CONNECTION_COUNT, in array order, into one list.
	 */
	public static ImmutableByteArray marshallDBConnectionCounts(
			final DBConnectionCountMarshallData[] connectionCounts) {
		return marshallVarLengthList(DB_CONNECTION_COUNT, connectionCounts);
	}

	/**
	 * Private pass-through to CommonRawDataMarshaller.marshallErrorDetail;
	 * marshallErrorProfileDetail is its caller.
	 */
	private static ImmutableByteArray marshallErrorDetail(short type, int messageTextKeyOrZero) {
		return CommonRawDataMarshaller.marshallErrorDetail(type, messageTextKeyOrZero);
	}

	/**
	 * Pairs an identifier with a JSON text as two strings; the JSON text is neither parsed nor
	 * checked here.
	 */
	public static ImmutableByteArray marshallJsonString(
			final String identifier, final String jsonString) { 
		ImmutableByteArray identifierBytes = RawDataMarshaller.marshallString(identifier);
		ImmutableByteArray jsonStringBytes = RawDataMarshaller.marshallString(jsonString);
		return RawDataMarshaller.marshallVarLengthList(identifierBytes, jsonStringBytes);
	}

	public static ImmutableByteArray marshallJenniferFrontMeasure(JenniferFrontMeasureMarshallData measure) {
		// Eight items: transaction id, five Shrank Int32 timings (dom, render, request, response,
		// dns), then the app id and page load id, each passed through NullableMarshaller as a
		// String.
		final ImmutableByteArray transactionIdBytes = RawDataMarshaller.marshallInt64(measure.transactionId);
		final ImmutableByteArray domTimeBytes = RawDataMarshaller.marshallShrankInt32(measure.domTime);
		final ImmutableByteArray renderTimeBytes = RawDataMarshaller.marshallShrankInt32(measure.renderTime);
		final ImmutableByteArray requestTimeBytes = RawDataMarshaller.marshallShrankInt32(measure.requestTime);
		final ImmutableByteArray responseTimeBytes = RawDataMarshaller.marshallShrankInt32(measure.responseTime);
		final ImmutableByteArray dnsTimeBytes = RawDataMarshaller.marshallShrankInt32(measure.dnsTime);
		final ImmutableByteArray appIdBytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, measure.appIdOrNull);
		final ImmutableByteArray pageLoadIdBytes = NullableMarshaller.marshall(StringMarshaller.INSTANCE, measure.pageLoadIdOrNull);
		return RawDataMarshaller.marshallVarLengthList(transactionIdBytes, domTimeBytes, 
				renderTimeBytes, requestTimeBytes, responseTimeBytes, dnsTimeBytes,
				appIdBytes, pageLoadIdBytes);
	}

	/**
	 * Generic helper behind every array field here. ImmutableListUsingArray.wrap presents the
	 * array as a list, and ImmutableListMarshaller.wrap(m) lifts the element marshaller m to that
	 * list, so elements are encoded with m in index order. Unqualified calls to
	 * marshallVarLengthList in this class resolve to this method.
	 * RawDataMarshaller.marshallVarLengthList is always called with its class name and joins
	 * already-encoded items.
	 */
	private static <T> ImmutableByteArray marshallVarLengthList(
			final Marshaller<T> m, final T[] values) {
		return ImmutableListMarshaller.wrap(m).marshall(
				ImmutableListUsingArray.wrap(values));
	}

}
