/*
 * Copies the perm, eden, survivor and old sizes of one heap reading into megabytes, kept in
 * private final fields read through getters.
 */
package com.aries.view.wrapper;

import com.aries.data.rawdata.DetailSunHeapUsage;

public class DetailSunHeapUsageWrapper {
    final private double perm;
    final private double eden;
    final private double survivor;
    final private double old;

    /**
     * Package-private, so only classes in this package can build one.
     */
    DetailSunHeapUsageWrapper(DetailSunHeapUsage detailSunHeapUsage) {
        // Each positive size is divided by 1024 twice, so 5242880 becomes 5; zero or negative
        // input, such as -1, yields 0.
        perm = detailSunHeapUsage.perm > 0 ? detailSunHeapUsage.perm / 1024 / 1024 : 0;
        eden = detailSunHeapUsage.eden > 0 ? detailSunHeapUsage.eden / 1024 / 1024 : 0;
        survivor = detailSunHeapUsage.survivor > 0 ? detailSunHeapUsage.survivor / 1024 / 1024 : 0;
        old = detailSunHeapUsage.old > 0 ? detailSunHeapUsage.old / 1024 / 1024 : 0;
    }

    public double getPerm() {
        return perm;
    }

    public double getEden() {
        return eden;
    }

    public double getSurvivor() {
        return survivor;
    }

    public double getOld() {
        return old;
    }
}
