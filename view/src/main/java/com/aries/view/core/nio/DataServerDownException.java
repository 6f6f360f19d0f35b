/*
 * Signals that a domain's data server has no live session.
 */
package com.aries.view.core.nio;

/**
 * D-Server가 현재 Down 상태
 */
public class DataServerDownException extends DataServerException {

    public DataServerDownException(short domainId, String msg) {
        super(domainId, msg);
    }
}
