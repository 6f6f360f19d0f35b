/*
 * Wraps one profiled external call so a profile view can show it as a row and read its index,
 * parent index, times and CPU figures. The display name is looked up in the TYPE_MAP by the call's
 * naming hash, and falls back to "NULL" when either the map or the entry is absent. construct
 * builds the label text, and profileText appends the elapsed-time text produced by
 * ElapsedTimeStringInText for this wrapper.
 */
package com.aries.view.wrapper;

import aries.core.RemoteCallTypeDef;
import aries.lang.INT;
import aries.lang.TYPE;
import aries.lang.TYPE_MAP;

import com.aries.data.lang.profile.PiExternalCall;
import com.aries.data.rawdata.OutgoingRemoteCallInfoRawData;

public class PiExternalCallFormat implements PiDataFormat {
    private PiExternalCall externalCall;
    private TYPE_MAP map;

    public PiExternalCallFormat(PiExternalCall method, TYPE_MAP map) {
        this.externalCall = method;
        this.map = map;
    }

    public String profileText() {
        TYPE nameOrNull = map != null ? map.get(new INT(this.externalCall.namingHash)) : null;
        String nameString = nameOrNull != null ? nameOrNull.getStringValue() : "NULL";
        return construct(this.externalCall, nameString) + " " + ElapsedTimeStringInText.INSTANCE.of(this);
    }

    public String getKeyValue() {
        TYPE dto = this.map != null ? this.map.get(new INT(this.externalCall.namingHash)) : null;
        return dto != null ? dto.getStringValue() : "NULL";
    }

    /**
     * The bracketed remote call type name appears only when outgoing remote call info is present.
     * For example, with no outgoing info and the name "db", the result is "EXTERNAL-CALL db". The
     * method is static, so a label can be built from a raw PiExternalCall without a wrapper.
     */
    public static String construct(PiExternalCall externalCall, String nameString) {
        OutgoingRemoteCallInfoRawData out = externalCall.outgoingRemoteCallInfo;
        String typeStringOrEmpty = out != null ? "[" + RemoteCallTypeDef.names.getName(out.remoteCallType) + "] " : "";
        return String.format("EXTERNAL-CALL %s%s", new Object[] {typeStringOrEmpty, nameString});
    }

    public int getType() {
        return this.externalCall.type;
    }

    public PiExternalCall getData() {
        return this.externalCall;
    }

    public int getIdx() {
        return this.externalCall.idx;
    }

    public int getPIdx() {
        return this.externalCall.pidx;
    }

    public long getSTime() {
        return this.externalCall.stime;
    }

    public long getTime() {
        return this.externalCall.time;
    }

    public long getCPU() {
        return this.externalCall.cpu;
    }

    public long getSCPU() {
        return this.externalCall.scpu;
    }

    public String getGuidOrNull() {
        return this.externalCall.guidOrNull;
    }
}
