/*
 * Pairs a list of records with a flag telling whether a size cap stopped collection, as returned
 * by incremental searches.
 */
package com.aries.view.service;

import aries.util.ObjectToStringV2;

import java.util.List;

public class LimitedList<T> {
    public final boolean limited;
    public final List<T> list;

    public LimitedList(boolean limited, List<T> list) {
        this.limited = limited;
        this.list = list;
    }

    @Override
    public String toString() {
        return ObjectToStringV2.toString(this);
    }
}
