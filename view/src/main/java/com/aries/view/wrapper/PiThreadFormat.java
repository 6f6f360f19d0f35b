/*
 * Wraps a profiled thread record. Its text is built by PiThreadAction.constructText, and the key
 * is the record's name. Elapsed time and CPU read as 0, while start time and scpu come from the
 * record.
 */
package com.aries.view.wrapper;

import com.aries.data.lang.profile.PiThread;
import com.aries.view.component.profile.PiThreadAction;

public class PiThreadFormat implements PiDataFormat {
    private PiThread data;

    public PiThreadFormat(PiThread data) {
        this.data = data;
    }

    @Override
    public String profileText() {
        return PiThreadAction.constructText(data);
    }

    public String getKeyValue() {
        return data.name;
    }

    public int getType() {
        return data.type;
    }

    @Override
    public PiThread getData() {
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
        return 0;
    }

    @Override
    public long getCPU() {
        return 0;
    }

    @Override
    public long getSCPU() {
        return data.scpu;
    }
}
