package aries.runtime.tracer.service.repetitiveinvocation;

/**
 * Byte codes for the outcome of one observation. Values 1 to 5 are distinct and none is zero. The
 * private constructor keeps this a constants-only class.
 */
public class RepetitiveCallObservationResult {

    /**
     * Allowed by default, no repetitive invocation detected.
     *
     * @see RepetitiveCallObserver#observe()
     */
    public static final byte ALLOWED = 1;

    /**
     * Allowed by the allowed ip address set in the config.
     *
     * @see RepetitiveCallObserver#observe()
     */
    public static final byte ALLOWED_BY_CONFIG = 2;

    /**
     * Allowed by the unknown ip address.
     *
     * @see RepetitiveCallObserver#observe()
     */
    public static final byte ALLOWED_BY_NOT_COLLECT_IP = 3;

    /**
     * Blocked by the blocked ip address cache.
     *
     * @see RepetitiveCallObserver#observe()
     */
    public static final byte BLOCKED = 4;

    /**
     * Detected as a repetitive invocation reaching the configured limit count.
     *
     * @see RepetitiveCallObserver#observe()
     */
    public static final byte DETECTED = 5;

    private RepetitiveCallObservationResult() {
    }

}
