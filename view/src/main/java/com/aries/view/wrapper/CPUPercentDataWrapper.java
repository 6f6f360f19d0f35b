/*
 * Scales a CPU usage reading by 100, keeping the total and, when the reading has a breakdown, its
 * four parts in a fixed-order float array.
 */
package com.aries.view.wrapper;

import com.aries.data.viewdata.CpuUsageViewData;

public class CPUPercentDataWrapper {
    public final float total;
    public final float[] sectionDataArrayOrNull;

    public CPUPercentDataWrapper(CpuUsageViewData cpuUsageViewData) {
        this.total = (float) (cpuUsageViewData.total * 100.0);

        if (cpuUsageViewData.separatedOrNull != null) {
            // Index order is fixed at 0 wait, 1 nice, 2 user, 3 sys, so a user value of 0.25 lands
            // as 25.0 at index 2.
            sectionDataArrayOrNull = new float[4];
            sectionDataArrayOrNull[0] = (float) (cpuUsageViewData.separatedOrNull.wait * 100.0);
            sectionDataArrayOrNull[1] = (float) (cpuUsageViewData.separatedOrNull.nice * 100.0);
            sectionDataArrayOrNull[2] = (float) (cpuUsageViewData.separatedOrNull.user * 100.0);
            sectionDataArrayOrNull[3] = (float) (cpuUsageViewData.separatedOrNull.sys * 100.0);
        } else {
            // Null rather than an empty array, so readers must check before indexing.
            sectionDataArrayOrNull = null;
        }
    }
}
