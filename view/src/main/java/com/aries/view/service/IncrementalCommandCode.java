/*
 * Holds a search's command code plus the two sub-codes used to create a session and to fetch its
 * batches.
 */
package com.aries.view.service;

public class IncrementalCommandCode {
    public final short level1;
    final byte level2Create;
    final byte level2Get;

    public IncrementalCommandCode(short level1, byte level2Create, byte level2Get) {
        this.level1 = level1;
        this.level2Create = level2Create;
        this.level2Get = level2Get;
    }
}
