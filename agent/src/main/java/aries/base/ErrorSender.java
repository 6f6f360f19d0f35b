/*
 * Marshals an error entry and enqueues it as raw data type 14 at LOSABLE_LOW priority. The entry
 * is a variable-length list of three byte arrays in fixed order: the transaction id as a shrank
 * int64, the application id as a shrank int32, and the detail built from error type and hash. Zero
 * is passed for either id when there is none.
 */
package aries.base;

import aries.util.ByteArrayListMarshaller;
import aries.util.CommonRawDataMarshaller;
import aries.util.ImmutableByteArray;
import aries.util.ShrankInt32Marshaller;
import aries.util.ShrankInt64Marshaller;

public class ErrorSender {

	private ErrorSender() {
	}

	private static void enqueueSending(ImmutableByteArray rawData) {
		RawDataSender.enqueSending(AgentSendPriority.LOSABLE_LOW, 14, rawData);
	}

	public static void enqueueSending(short errorType, int hash, long transactionIdOrZero, int applicationIdOrzero) {
		enqueueSending(marshallError(errorType, hash, transactionIdOrZero, applicationIdOrzero));
	}

	/**
	 * Also usable alone to get the entry bytes without enqueueing them.
	 */
	public static ImmutableByteArray marshallError(short errorType, int hash, long transactionIdOrZero, int applicationIdOrzero) {
		ImmutableByteArray transactionId = marshallShrankInt64(transactionIdOrZero);
		ImmutableByteArray applicationId = marshallShrankInt32(applicationIdOrzero);
		ImmutableByteArray errorDetail = marshallErrorDetail(errorType, hash);
		return marshallVarLengthList(transactionId, applicationId, errorDetail);
	}

	private static ImmutableByteArray marshallShrankInt32(int value) {
		return ShrankInt32Marshaller.marshall(value);
	}

	private static ImmutableByteArray marshallShrankInt64(long value) {
		return ShrankInt64Marshaller.marshall(value);
	}

	private static ImmutableByteArray marshallVarLengthList(ImmutableByteArray... elements) {
		return ByteArrayListMarshaller.marshall(elements);
	}

	private static ImmutableByteArray marshallErrorDetail(short errorType, int hash) {
		return CommonRawDataMarshaller.marshallErrorDetail(errorType, hash);
	}

}
