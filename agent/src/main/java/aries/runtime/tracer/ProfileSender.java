/*
 * Turns a list of profile entries into a raw payload tagged with the active object's txid and
 * serviceHash. It enqueues that payload at LOSABLE_LOW priority under data type 7.
 */
package aries.runtime.tracer;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.lang.profile.PiData;
import aries.runtime.recorder.active.RawDataFromAgentObject;
import aries.util.ImmutableByteArray;

public class ProfileSender {

	private ProfileSender() {
	}

	public static void enqueSending(PiData[] profiles, ActiveObject activeObject) {
		ImmutableByteArray root = RawDataFromAgentObject.marshallProfileList(activeObject.txid, activeObject.serviceHash, profiles);
		RawDataSender.enqueSending(AgentSendPriority.LOSABLE_LOW, 7, root);
	}

}
