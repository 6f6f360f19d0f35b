/*
 * Hooks for SAP RFC calls. start logs the call and adds a profile entry by name, and end only
 * logs. programName builds an identifier string for the current transaction and stores it on that
 * transaction's external call, creating the call when none is in progress. Outside a transaction
 * programName returns an empty string and changes nothing.
 */
package aries.runtime.tracer.impl;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.base.profile.IProfileSap;
import aries.lang.profile.PiExternalCall;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.AgentText;
import aries.runtime.tracer.ProfileUtil;
import aries.util.HashUtil;

public class ProfileSapImpl implements IProfileSap {
    private static final String TARGET = "com.sap.conn.rfc.engine.RfcIoOpenCntl.ab_rfcid()";
    /**
     * The naming hash is computed once and shared by every call this class creates.
     */
    private static final int hash = HashUtil.hash(TARGET);
    private final ActiveObjectMeter activeObjectMeter;

    public ProfileSapImpl() {
        this.activeObjectMeter = ActiveObjectMeter.getInstance();
    }

    @Override
    public void start(String name) {
        Logger.trace("D033", "ProfileSap => start " + name);
        ProfileUtil.addProfile(name);
    }

    @Override
    public void end() {
        Logger.trace("D033", "ProfileSap => end");
    }

    @Override
    public String programName() {
        StringBuilder sb = new StringBuilder();
        final ActiveObject activeObject = activeObjectMeter.getOrNull();
        if (activeObject != null) {
            // Current time in whole seconds as unpadded hex.
            sb.append(Integer.toHexString((int) (System.currentTimeMillis() / 1000)));
            sb.append(String.format("%08x", ConfigCache.getShort("domain_id")));
            // The txid is written in base 16 and left-padded with underscores to 17 characters;
            // for example, txid 255 becomes 15 underscores followed by "ff".
            sb.append(String.format("%17s", Long.toString(activeObject.txid, 16)).replace(' ', '_'));
            sb.append(String.format("%08x", activeObject.externalCallCount));
            updateCurrentState(activeObject, sb.toString());
        }
        return sb.toString();
    }

    private void updateCurrentState(ActiveObject activeObject, String guid) {
        // An external call already in progress is reused. Otherwise a new call is created, with
        // its start time relative to the transaction start.
        PiExternalCall profileExternalCall = activeObject.externalCallStarted ? activeObject.externalCall : new PiExternalCall(ProfileUtil.calculateStartTime(activeObject.startTime), 0);
        profileExternalCall.xtype = (byte) 19;
        profileExternalCall.guidOrNull = guid;
        activeObject.externalCall = profileExternalCall;
        activeObject.externalCallType = profileExternalCall.xtype;
        // Only a newly created call gets this class's naming hash and registered name, so a call
        // already in progress keeps its own name.
        if (!activeObject.externalCallStarted) {
            profileExternalCall.namingHash = hash;
            AgentText.addExternalCallName(profileExternalCall.namingHash, TARGET);
        }
    }

}
