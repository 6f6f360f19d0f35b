/*
 * Common read view over profile entries: display text, own and parent index, times and CPU values.
 */
package com.aries.view.wrapper;

import com.aries.data.lang.profile.PiData;

public interface PiDataFormat {
    public String profileText();

    @Deprecated
    public PiData getData();

    public int getIdx();

    public int getPIdx();

    public long getTime();

    public long getSTime();

    public long getCPU();

    public long getSCPU();
}
