/*
 * Holds one shared ViewDataResponseFuture that yields a new zero-filled double array of 1440
 * elements each time; the private constructor blocks instantiation.
 */
package com.aries.view.service;

public class EmptyAriesObject {

    public static final ViewDataResponseFuture<double[]> INSTANCE = () -> new double[1440];

    private EmptyAriesObject() {
    }

}
