/*
 * Counts arrivals, completions and total elapsed time per second in a 60-slot ring. Each slot is
 * indexed by epoch-second modulo 60, so the data covers about the last minute. A single lazily
 * created instance is shared. Every recording or reading call first goes through setPosition,
 * which zeroes the slots for seconds that passed with no activity. Rates and averages are then
 * summed backward from the current slot.
 */
package aries.runtime.tracer;

public final class AgentThroughputMeter {
	/**
	 * The ring size. The literal 59 used for wrapping and capping elsewhere assumes this stays 60.
	 */
	private final static int QUEUE_MAXIMUM = 60;
	private long lastPosOfSecondTime;
	private int lastPosOfSecond;
	private final int[] arrivalCount = new int[QUEUE_MAXIMUM];
	private final int[] servicedCount = new int[QUEUE_MAXIMUM];
	private final long[] elapsed = new long[QUEUE_MAXIMUM];

	private static AgentThroughputMeter meter = null;

	/**
	 * Starts at the current second's slot. For example, epoch second 1000 maps to slot 1000 % 60 =
	 * 40.
	 */
	private AgentThroughputMeter() {
		lastPosOfSecondTime = System.currentTimeMillis() / 1000L;
		lastPosOfSecond = (int) (lastPosOfSecondTime % QUEUE_MAXIMUM);
	}

	public synchronized static AgentThroughputMeter getInstance() {
		if (meter == null) {
			meter = new AgentThroughputMeter();
		}
		return meter;
	}

	private int setPosition() {
		return setPosition(System.currentTimeMillis() / 1000L);
	}

	/**
	 * Advances the ring to the given second, clearing each slot it passes over, up to 60 slots.
	 * Example: last second 100 (slot 40), now 103: slots 41, 42 and 43 are zeroed, and the
	 * position becomes 103 % 60 = 43. A gap of 60 seconds or more clears the whole ring. If the
	 * clock moves backward, nothing is cleared and only the position changes.
	 */
	private synchronized int setPosition(long posOfSecondTime) {
		if (posOfSecondTime != lastPosOfSecondTime) {
			final int min = 0;
			final int size = QUEUE_MAXIMUM;
			for (int i = min; i < posOfSecondTime - lastPosOfSecondTime && i < size; i++) {
				lastPosOfSecond = (lastPosOfSecond + 1) > 59 ? 0 : lastPosOfSecond + 1;
				arrivalCount[lastPosOfSecond] = 0;
				servicedCount[lastPosOfSecond] = 0;
				elapsed[lastPosOfSecond] = 0;
			}
			lastPosOfSecondTime = posOfSecondTime;
			// Recomputes the slot from the absolute second instead of trusting the loop, since the
			// loop stops after 60 steps on long gaps.
			lastPosOfSecond = (int) (lastPosOfSecondTime % QUEUE_MAXIMUM);
		}
		return lastPosOfSecond;
	}

	// ---------------------------------------------------------------------------
	//
	// 요청이 들어왔을 경우 호출한다.
	//
	// ---------------------------------------------------------------------------
	public final void arrived() {
		final long posOfSecondTime = System.currentTimeMillis() / 1000L;
		// The slot is fixed under the setPosition lock before the counter is incremented under a
		// second lock on the same instance.
		final int posOfSec = setPosition(posOfSecondTime);
		synchronized (this) {
			arrivalCount[posOfSec]++;
		}
	}

	// ---------------------------------------------------------------------------
	//
	// 요청이 서비스가 종료되었을 경우 호출한다.
	//
	// ---------------------------------------------------------------------------
	public final void serviced(long elapsed, boolean error, boolean reject) {
		final long posOfSecondTime = System.currentTimeMillis() / 1000L;
		final int posOfSec = setPosition(posOfSecondTime);
		synchronized (this) {
			servicedCount[posOfSec]++;
			this.elapsed[posOfSec] += elapsed;
		}
	}

	/**
	 * Averages elapsed time over the latest interval slots, current second included, with interval
	 * capped at 59. Example: slots with 2 and 3 completions and totals 100 and 400 give 500 / 5 =
	 * 100.
	 */
	public final int getAvgElapsedTime(int interval) {
		final int posOfSec = setPosition();
		if (interval > 59) {
			interval = 59;
		}
		int count = 0;
		long sum = 0L;

		for (int i = 0, j = posOfSec; i < interval; i++) {
			count = count + servicedCount[j];
			sum = sum + elapsed[j];
			j = (j - 1) < 0 ? 59 : j - 1; // 이전 slot으로 이동.
		}
		// Integer division truncates the result. If there were no completions, or interval is 0 or
		// less, the result is 0.
		return (int) (count == 0 ? 0 : sum / count);
	}

	// ---------------------------------------------------------------------------
	//
	// 최근 interval 동안 요청이 들어오는 비율, 현재 시간도 포함하여 계산함.
	//
	// ---------------------------------------------------------------------------
	public final float getArrivalRate(int interval) {
		return calculateRate(arrivalCount, interval, 0);
	}

	// ---------------------------------------------------------------------------
	//
	// 최근 interval 동안 서비스하는 비율
	//
	// ---------------------------------------------------------------------------
	public final float getServiceRate(int interval) {
		return calculateRate(servicedCount, interval, 1);
	}

	/**
	 * Returns events per second: the sum over the latest interval slots, current second included,
	 * divided by interval. Example: counts 4, 2 and 0 over interval 3 give 2.0. Because the
	 * current second is still filling, the rate reads low early in that second.
	 */
	private float calculateRate(int[] target, int interval, int revision) {
		if (interval < 1) {
			return 0;
		}
		final int posOfSec = setPosition();
		// With revision 0 (arrivals), intervals up to 60 are kept. With revision 1 (service),
		// anything above 59 is cut to 59.
		if (interval > QUEUE_MAXIMUM - revision) {
			interval = 59;
		}
		int sum = 0;

		for (int i = 0, j = posOfSec; i < interval; i++) {
			sum = sum + target[j];
			j = (j - 1) < 0 ? 59 : j - 1; // 이전 slot으로 이동.
		}
		return (float) (sum / (double) interval);
	}
}
