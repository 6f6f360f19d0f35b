/*
 * Adapts a PiError to PiDataFormat, reading its indexes and its timing object's start, elapsed and
 * CPU values from the wrapped error on every call, with nothing cached.
 */
package com.aries.view.wrapper;

import aries.def.ErrorTypeDef;

import com.aries.data.lang.profile.PiError;

public class PiErrorFormat implements PiDataFormat {

    private PiError error;

    public PiErrorFormat(PiError error) {
        this.error = error;
    }

    @Override
    public String profileText() {
        final int elapsed = error.timeInfo.getElapsedOrN1();
        final String name = ErrorTypeDef.names.getName(error.detail.type);
        // An elapsed of -1 is shown as 0; with elapsed 1234 and an English locale the text is the
        // type name plus " [1,234 ms]".
        return name + String.format(" [%,d ms]", elapsed == -1 ? 0 : elapsed);
    }

    public int getType() {
        return error.type;
    }

    @Override
    public PiError getData() {
        return error;
    }

    @Override
    public int getIdx() {
        return error.idx;
    }

    @Override
    public int getPIdx() {
        return error.pidx;
    }

    @Override
    public long getSTime() {
        return error.timeInfo.getStart();
    }

    @Override
    public long getTime() {
        // Unlike profileText, passes -1 through unchanged, so callers must handle it.
        return error.timeInfo.getElapsedOrN1();
    }

    @Override
    public long getCPU() {
        return error.timeInfo.getCpuElapsedOrN1();
    }

    @Override
    public long getSCPU() {
        return error.timeInfo.getCpuStartOrN1();
    }
}
