package aries.runtime.tracer.service.repetitiveinvocation;

import aries.base.config.ConfigCache;
import aries.runtime.tracer.ActiveObjectErrorRaiser;
import aries.runtime.tracer.ActiveObjectSafeAccessor;
import aries.util.IpUtil;
import aries.util.LongKeyHashedBoundQueue;
import aries.util.LongKeyHashedBoundQueueIterable;

public class RepetitiveCallObserver {

	static final int MAX_DETECTION_COUNT = 100000;

	private static RepetitiveCallObserver INSTANCE;
	/**
	 * Data storage for calculating the number of repetitive invocations.
	 */
	private LongKeyHashedBoundQueue invocationCache = new LongKeyHashedBoundQueue(MAX_DETECTION_COUNT);
	/**
	 * Data storage for an allowed ip address set in the config.
	 */
	private LongKeyHashedBoundQueue allowedIpAddresses = new LongKeyHashedBoundQueue(107);
	/**
	 * Data storage for blocked ip address by the detected repetitive invocation and ip address in the config.
	 */
	private LongKeyHashedBoundQueue blockedIpAddresses = new LongKeyHashedBoundQueue(107);

	public static RepetitiveCallObserver getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RepetitiveCallObserver();
		}
		return INSTANCE;
	}

	public RepetitiveCallObserver() {
		reloadAllowedIpAddressesCache();
		reloadBlockedIpAddressesCache();
	}

	public void reloadAllowedIpAddressesCache() {
		allowedIpAddresses = new LongKeyHashedBoundQueue(107);
		cachingInvocationMetadataUsingConfig(allowedIpAddresses,
				ConfigCache.getValues("repetitive_call_allowed_ip_address"));
	}

	public void reloadBlockedIpAddressesCache() {
		LongKeyHashedBoundQueue renewBlockedIpAddress = getCopiedQueueInclusiveOnlyAutoBlockedCall();
		cachingInvocationMetadataUsingConfig(renewBlockedIpAddress,
				ConfigCache.getValues("repetitive_call_blocked_ip_address"));
		blockedIpAddresses = renewBlockedIpAddress;
	}

	public void clearAutomaticallyBlockedIpAddressCacheIfFeatureDisabled() {
		if (!ConfigCache.getBoolean("enable_repetitive_call_observation")) {
			blockedIpAddresses = new LongKeyHashedBoundQueue(107);
		}
	}

	private LongKeyHashedBoundQueue getCopiedQueueInclusiveOnlyAutoBlockedCall() {
		LongKeyHashedBoundQueue renewBlockedIpAddress = new LongKeyHashedBoundQueue(107);
		for (LongKeyHashedBoundQueue.Entry blockedEntry : LongKeyHashedBoundQueueIterable.create(blockedIpAddresses)) {
			final RepetitiveCallMetadata metadata = (RepetitiveCallMetadata) blockedEntry.value;
			if (!metadata.createdByConfig) {
				renewBlockedIpAddress.put(new RepetitiveCallKey(metadata.ipAddress, metadata.blockingUrl).longValue(), metadata);
			}
		}
		return renewBlockedIpAddress;
	}

	/**
	 * caching ip address in the config to the ip address cache
	 */
	private void cachingInvocationMetadataUsingConfig(LongKeyHashedBoundQueue ipAddressesInCache,
			String[] ipAddressesInConfig) {
		for (String ipAddress : ipAddressesInConfig) {
			if (!ipAddress.isEmpty()) {
				ipAddressesInCache.put(new RepetitiveCallKey(ipAddress).longValue(),
						createInvocationMetadata(ipAddress, true, ""));
			}
		}
	}

	/**
	 * Observing whether the request is a repetitive invocation
	 *
	 * @return detection result of repetitive invocation
	 * @see RepetitiveCallObservationResult
	 */
	public byte observe() {
		byte[] ipAddress = ActiveObjectSafeAccessor.getIpAddress();
		final String convertedIpAddress = IpUtil.toString(ipAddress);
		if (convertedIpAddress.equals("unknown")) {
			return RepetitiveCallObservationResult.ALLOWED_BY_NOT_COLLECT_IP;
		}
		RepetitiveCallKey key = new RepetitiveCallKey(convertedIpAddress, ActiveObjectSafeAccessor.getServiceName());
		if (key.present(allowedIpAddresses, false)) {
			return RepetitiveCallObservationResult.ALLOWED_BY_CONFIG;
		} else if (key.present(blockedIpAddresses) || isBlockedByConfig(convertedIpAddress)) {
			setActiveObjectRepetitiveCallStatusAndRaiseError();
			return RepetitiveCallObservationResult.BLOCKED;
		} else if (detectRepetitiveCall(convertedIpAddress, key, ActiveObjectSafeAccessor.getServiceName())) {
			setActiveObjectRepetitiveCallStatusAndRaiseError();
			return RepetitiveCallObservationResult.DETECTED;
		}
		return RepetitiveCallObservationResult.ALLOWED;
	}

	private void setActiveObjectRepetitiveCallStatusAndRaiseError() {
		setActiveObjectRepetitiveCallStatus();
		raiseRepetitiveCallError();
	}

	/**
	 * @return true if the ip address is blocked by the config, regardless of the requested url
	 */
	private boolean isBlockedByConfig(String ipAddress) {
		Object value = blockedIpAddresses.get(new RepetitiveCallKey(ipAddress).longValue());
		return value instanceof RepetitiveCallMetadata && ((RepetitiveCallMetadata) value).createdByConfig;
	}

	/**
	 * clear all data
	 */
	void clearCache() {
		invocationCache.clear();
		allowedIpAddresses.clear();
		blockedIpAddresses.clear();
	}

	/**
	 * @param ipAddress   from HTTP request
	 * @param serviceName for transaction trace
	 * @return true if repetitive invocation reaches the limit count
	 */
	private boolean detectRepetitiveCall(String ipAddress, RepetitiveCallKey key, String serviceName) {
		short secondTimeIndex = (short) (int) (((System.currentTimeMillis() / 1000L)
				/ ConfigCache.getInt("repetitive_call_check_second_time")));
		RepetitiveCall invocation = getInvocation(ipAddress, secondTimeIndex, serviceName);
		invocation.invokeCount++;
		if (isSameSecondTimeRange(secondTimeIndex, invocation)) {
			if (isInvokeCountOverThanConfig(invocation)) {
				long keyAsLong = key.longValue();
				blockedIpAddresses.put(keyAsLong, createInvocationMetadata(ipAddress, false, serviceName));
				invocationCache.remove(keyAsLong);
				return true;
			}
		} else {
			// reset for the second values
			invocation.secondTimeIndex = secondTimeIndex;
			invocation.invokeCount = 1;
		}
		return false;
	}

	/**
	 * Raise a repetitive call error on the active transaction
	 */
	private void raiseRepetitiveCallError() {
		ActiveObjectErrorRaiser.raise((short) 1023, "url=" + ActiveObjectSafeAccessor.getServiceName() + ", ip=" +
				IpUtil.toString(ActiveObjectSafeAccessor.getIpAddress()),
				true);
	}

	/**
	 * Set status code to activeObject
	 */
	private void setActiveObjectRepetitiveCallStatus() {
		ActiveObjectSafeAccessor.setActiveServiceStatusCode(23);
	}

	private boolean isInvokeCountOverThanConfig(RepetitiveCall invocation) {
		return invocation.invokeCount >= ConfigCache.getInt("repetitive_call_limit_count");
	}

	/**
	 * @return true if last invocation time range is same as the secondTimeIndex
	 */
	private boolean isSameSecondTimeRange(short secondTimeIndex, RepetitiveCall invocation) {
		return invocation.secondTimeIndex == secondTimeIndex;
	}

	private RepetitiveCall getInvocation(String ipAddress, short secondTimeIndex, String serviceName) {
		long ipAddressKey = new RepetitiveCallKey(ipAddress, serviceName).longValue();
		RepetitiveCall invocation = (RepetitiveCall) invocationCache.get(ipAddressKey);
		if (invocation == null) {
			invocation = createInvocation(secondTimeIndex);
			invocationCache.put(ipAddressKey, invocation);
		}
		return invocation;
	}

	/**
	 * @param secondTimeIndex caller request time
	 * @return RepetitiveCall created using time
	 */
	private RepetitiveCall createInvocation(short secondTimeIndex) {
		RepetitiveCall invocation = new RepetitiveCall(secondTimeIndex, (short) 0);
		return invocation;
	}

	/**
	 * @param byConfig    true if the invocation is for caching configuration
	 * @param blockingUrl url when the request is blocked
	 */
	private RepetitiveCallMetadata createInvocationMetadata(String ipAddress, boolean byConfig, String blockingUrl) {
		return new RepetitiveCallMetadata(ipAddress, System.currentTimeMillis(), byConfig, blockingUrl);
	}

	/**
	 * getting blockedIpAddresses
	 *
	 * @return LongKeyHashedBoundQueue of blockedIpAddresses
	 */
	public LongKeyHashedBoundQueue getBlockedIpAddresses() {
		return blockedIpAddresses;
	}
}
