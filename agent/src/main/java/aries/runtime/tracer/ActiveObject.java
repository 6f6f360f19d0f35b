/*
 * Holds the per-transaction state that the tracer keeps for one running thread, and buffers that
 * transaction's profile entries for sending. Each entry gets an index and a parent index as it is
 * added or pushed. A push opens a nesting level and a pop restores the parent, so pushes and pops
 * must pair. Added and popped entries fill a 512-slot buffer that is handed to ProfileSender when
 * full; the root pop is sent on its own, and remain returns whatever is still buffered. Method
 * entries are counted separately, up to profileMaxSize.
 */
package aries.runtime.tracer;

import aries.base.config.ConfigCache;
import aries.base.config.PLCObject;
import aries.base.log.Logger;
import aries.enums.IncomingOutgoing;
import aries.lang.profile.OutgoingRemoteCallInfoStatus;
import aries.lang.profile.PiDBMessage;
import aries.lang.profile.PiData;
import aries.lang.profile.PiExternalCall;
import aries.lang.profile.PiMethod;
import aries.nio.Stopper;
import aries.runtime.recorder.method.autoprofiler.MethodStackElement;
import aries.util.Mark;

import java.net.Socket;
import java.util.List;

/**
 * <p>
 *  이 클래스가 가진 필드의 정확한 의미를 알고 수정해야 한다.
 * <p>
 *  이를 이름 그대로 인식해서 그 용도에 해당되는 필드를 호출해서 값을 지정해야 한다.
 * <p>
 *  용도에 해당하는 필드가 없다면 다른 용도에 해당하는 필드를 임의로 사용하지 않는다.
 */
public final class ActiveObject {
	public List<MethodStackElement> stackTrace;
	public Thread thread = null;
	public boolean threadSuspended = false;

	// thread id
	public int threadHash = 0;

	public PLCObject plcObject = null;
	public long txid = 0;

	public String guid = null;
	public String login = null;

	public long wmonid = 0;

	public long startTime = 0;
	public long startCpu = 0;

	public int serviceHash = 0;
	public String serviceName = null;

	public boolean serviceNameChanged = false;
	public boolean serviceNameUseFirstExecute = false;

	public boolean serviceAppendNameUseFirstExecute = false;

	// http parameter
	public String httpQuery = null;

	// http status code
	public int activeServiceStatusCode = 0;
	public short errorTypeOrZero = 0;

	// remote ip address
	public byte[] ipaddr = null;

	// runtime jdbc sql operation only
	public ActiveJdbcObject jdbc = new ActiveJdbcObject();

	// current external call info
	public PiExternalCall externalCall = null;
	public boolean externalCallNameChanged = false;
	public byte externalCallType = 0;
	public String externalCallName = null;
	public boolean externalCallStarted = false;
	public int externalCallCount = 0;
	public int externalCallTime = 0;

	/**
	 * Number of entries in each batch handed to ProfileSender.
	 */
	private static final int profileBufferSize = 512;
	/**
	 * Upper limit for methodProfileSize; checkProfileMaxSize reports when it has been reached.
	 */
	private final int profileMaxSize;

	private PiData[] profileEntry = new PiData[profileBufferSize];
	/**
	 * Next free slot in profileEntry, from 0 to 511; reset to 0 when a full buffer is handed off.
	 */
	private int profilePosition = 0;
	// stack index
	private int currentProfileIndex = 0;
	// stack parent index
	private int parentProfileIndex = -1;

	public String httpMethod = null;
	public String browserInfo = null;

	public boolean ignoreJdbcTrace = false;

	public PiMethod threadProfileItem = null;
	public PiDBMessage profileDBMessage = null;
	public boolean activeTraceOff = false;
	public int recursiveCallCount = 0;

	public IncomingOutgoing incomingType = IncomingOutgoing.NONE;
	public IncomingOutgoing outgoingType = IncomingOutgoing.NONE;
	public IncomingOutgoing sqlOutgoingType = IncomingOutgoing.NONE;
	public OutgoingRemoteCallInfoStatus outgoingRemoteCallInfoStatusOrNull = null;

	// from Jennifer native
	public long incomingKey = 0;
	public long outgoingKey = 0;
	public short incomingSid = 0;
	public int incomingAgentId = 0;

	// to Jennifer native
	public short outgoingSid = 0;
	public int outgoingAgentId = 0;

	// 메소드 프로파일 개수는 버퍼 위치와 별도로 센다.
	private int methodProfileSize = 0;

	public boolean rmiRemoteCall = false;
	public Socket activeSocket = null;

	public int[] leaks = new int[10];

	public boolean autoProfileRunningLongTime = false;
	/**
	 * Set by the stack trace consumer, so the automatic selector picks each transaction at most
	 * once.
	 */
	public boolean gotStackTraceByAutoStackTraceFeature = false;

	public boolean threadAutoKillFeature = false;
	public boolean threadAutoKillFeatureThrowException = false;

	public Mark startTimeMarkOrNull = null;
	/**
	 * Set by the selector just before a stack trace consumer receives this object, and passed on
	 * as the stopper for the repeated captures.
	 */
	public Stopper transactionFinishNotifier = null;

	public ActiveObject(int profileMaxSize) {
		this.profileMaxSize = profileMaxSize;
	}

	/**
	 * When send is false the entry keeps its indexes but is not stored. Example: the 512th stored
	 * entry brings profilePosition to 512, so the whole array goes to ProfileSender and a new
	 * empty array starts at slot 0.
	 */
	private void addAndSend(PiData profile, boolean send) {
		if (profile == null || !send) {
			return;
		}

		profileEntry[profilePosition++] = profile;

		if (profilePosition >= profileBufferSize) {
			// The full array is handed over whole and replaced, not cleared, so later adds do not
			// write into the array the sender holds.
			PiData[] profiles = profileEntry;

			// Don't Thread Safe
			profileEntry = new PiData[profileBufferSize];
			profilePosition = 0;

			ProfileSender.enqueSending(profiles, ActiveObject.this);
		}
	}

	public void addProfile(PiData profile) {
		addProfile(profile, true);
	}

	/**
	 * Even with send false the entry still gets its index and parent index, so the numbering stays
	 * continuous.
	 */
	public void addProfile(PiData profile, boolean send) {
		addProfileWithEnsureProfileSize(profile, send);
	}

	private void addProfileWithEnsureProfileSize(PiData profile, boolean send) {
		if (profile == null) {
			return;
		}

		ensureProfileSize(profile);

		// Adds a leaf: it takes the next index under the current parent and leaves the parent
		// unchanged. Example: with current 5 and parent 2, the entry gets idx 5 and pidx 2, and
		// current becomes 6.
		profile.idx = currentProfileIndex;
		profile.pidx = parentProfileIndex;
		currentProfileIndex++;

		addAndSend(profile, send);

		debugProfileData(profile);
	}

	/**
	 * Opens a nesting level: the entry becomes the parent of the entries that follow, but it is
	 * not buffered until popProfile. Example: with current 3 and parent -1, the entry gets idx 3
	 * and pidx -1, then parent becomes 3 and current becomes 4.
	 */
	public void pushProfile(PiData profile) {
		if (profile == null) {
			return;
		}

		ensureProfileSize(profile);

		profile.idx = currentProfileIndex;
		profile.pidx = parentProfileIndex;
		parentProfileIndex = currentProfileIndex;
		currentProfileIndex++;
		debugProfileData(profile);
	}

	private void debugProfileData(PiData profile) {
		if (profile != null && ConfigCache.getBoolean("_debug_profile")) {
			Logger.info("D015", profile.toString());
		}
	}

	public void popProfile(PiData profile) {
		popProfile(profile, true);
	}

	/**
	 * Closes a level. The entry is then sent alone if it is the root, dropped if it is a short
	 * auto-profiled method, and buffered otherwise.
	 */
	public void popProfile(PiData profile, boolean send) {
		sendProfile(profile, send);
	}

	private void sendProfile(PiData profile, boolean send) {
		if (profile == null) {
			return;
		}

		// Restored before any early return, so later entries attach to the correct parent even
		// when this entry is dropped.
		parentProfileIndex = profile.pidx;

		// last pop
		if (profile.pidx == -1) {
			// The root entry goes straight to ProfileSender in its own one-element array. The
			// buffer is not flushed here; remain returns what is left in it.
			sendRootProfile(profile);
			return;
		}

		if (checkAutoMethodProfileAndAdjustIndex(profile)) {
			return;
		}

		addAndSend(profile, send);
	}

	private void sendRootProfile(PiData profile) {
		ProfileSender.enqueSending(new PiData[] { profile }, ActiveObject.this);
	}

	/**
	 * Returns true, meaning drop the entry, only when auto profiling is on and the entry is an
	 * auto PiMethod whose time is at most auto_profile_method_ignore_elapsed_time. Dropping also
	 * takes one off methodProfileSize, never below 0. Example: with a limit of 3, an auto method
	 * with time 3 is dropped and one with time 4 is kept.
	 */
	private boolean checkAutoMethodProfileAndAdjustIndex(PiData profile) {
		if (!ConfigCache.getBoolean("enable_auto_profile")) {
			return false;
		}

		if (!(profile instanceof PiMethod)) {
			return false;
		}

		if (((PiMethod) profile).auto) {
			if (((PiMethod) profile).time <= ConfigCache.getLong("auto_profile_method_ignore_elapsed_time")) {
				if (methodProfileSize > 0) {
					this.methodProfileSize--;
				}

				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * Returns a copy of the buffered, unsent entries, or an empty array when the buffer is empty;
	 * the buffer itself is not reset.
	 */
	public PiData[] remain() {
		PiData[] buff = new PiData[profilePosition];
		if (profilePosition > 0) {
			System.arraycopy(profileEntry, 0, buff, 0, profilePosition);
		}

		return buff;
	}

	/**
	 * Counts method entries only, and stops at profileMaxSize, so the count never goes past the
	 * limit and checkProfileMaxSize can compare with ==.
	 */
	private void ensureProfileSize(PiData profile) {
		if (profile instanceof PiMethod) {
			if (methodProfileSize < profileMaxSize) {
				this.methodProfileSize++;
			}
		}
	}

	public boolean checkProfileMaxSize() {
		return (this.methodProfileSize == profileMaxSize);
	}
}
