/*
 * Adapts a PiException to PiDataFormat; its text is the exception name, followed by the start
 * value in brackets when that is positive, and elapsed time and CPU are reported as zero.
 */
package com.aries.view.wrapper;

import com.aries.data.lang.profile.PiException;

public class PiExceptionFormat implements PiDataFormat {

    private PiException data;

    public PiExceptionFormat(PiException data) {
        this.data = data;
    }

    @Override
    public String profileText() {
        StringBuilder format = new StringBuilder();
        // A start of 0 or less adds nothing, leaving just the name; with stime 1500 in an English
        // locale the text reads name + " [1,500 ms]".
        if (data.stime > 0) {
            format.append(String.format(" [%,d ms]", data.stime));
        }

        return String.format("%1$s%2$s", getKeyValue(), format);
    }

    public String getKeyValue() {
        return data.name;
    }

    public int getType() {
        return data.type;
    }

    @Override
    public PiException getData() {
        return data;
    }

    @Override
    public int getIdx() {
        return data.idx;
    }

    @Override
    public int getPIdx() {
        return data.pidx;
    }

    @Override
    public long getSTime() {
        return data.stime;
    }

    @Override
    public long getTime() {
        // Fixed at 0 rather than read from the data, as getCPU is too.
        return 0l;
    }

    @Override
    public long getCPU() {
        return 0l;
    }

    @Override
    public long getSCPU() {
        return data.scpu;
    }
}
