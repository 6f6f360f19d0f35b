/*
 * Copies the gen0, gen1, gen2 and loh sizes of one heap reading into megabytes, kept as public
 * final fields that the getters also return.
 */
package com.aries.view.wrapper;

import com.aries.data.rawdata.DetailDotNetHeapUsage;

public class DetailDotNetHeapUsageWrapper {
    final public double gen0;
    final public double gen1;
    final public double gen2;
    final public double loh;

    /**
     * Package-private, so only classes in this package can build one.
     */
    DetailDotNetHeapUsageWrapper(DetailDotNetHeapUsage detailDotNetHeapUsage) {
        // Each positive size is divided by 1024 twice, so 3145728 becomes 3; zero or negative
        // input, such as -1, yields 0.
        gen0 = detailDotNetHeapUsage.gen0 > 0 ? detailDotNetHeapUsage.gen0 / 1024 / 1024 : 0;
        gen1 = detailDotNetHeapUsage.gen1 > 0 ? detailDotNetHeapUsage.gen1 / 1024 / 1024 : 0;
        gen2 = detailDotNetHeapUsage.gen2 > 0 ? detailDotNetHeapUsage.gen2 / 1024 / 1024 : 0;
        loh = detailDotNetHeapUsage.loh > 0 ? detailDotNetHeapUsage.loh / 1024 / 1024 : 0;
    }

    public double getGen0() {
        return gen0;
    }

    public double getGen1() {
        return gen1;
    }

    public double getGen2() {
        return gen2;
    }

    public double getLoh() {
        return loh;
    }
}
