/*
 * Immutable pair of a group value and its statistic, both generic, with toString delegated to
 * ObjectToStringV2.
 */
package com.aries.view.service;

import aries.util.ObjectToStringV2;

public class GroupedStatistic<G, S> {
    public final G group;
    public final S statistic;

    public GroupedStatistic(G group, S statistic) {
        this.group = group;
        this.statistic = statistic;
    }

    @Override
    public String toString() {
        return ObjectToStringV2.toString(this);
    }
}
