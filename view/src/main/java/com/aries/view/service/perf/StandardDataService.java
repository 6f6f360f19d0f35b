/*
 * Contract for reading stored numeric series by store key and day, as a five-minute series, a
 * 24-hour series or a plain one, and for building the request parameter map they share.
 */
package com.aries.view.service.perf;

import aries.lang.NUMBERA;
import aries.lang.TMAP;

import com.aries.data.db.StoreKey;
import com.aries.view.core.nio.DataServerException;

import java.util.Date;

public interface StandardDataService {

    TMAP getParam(StoreKey key, Date date) throws DataServerException;

    NUMBERA findData5Min(short sid, StoreKey key, Date date) throws DataServerException;

    NUMBERA getData(short sid, StoreKey key, String date) throws DataServerException;

    NUMBERA getData24H(short sid, StoreKey key, String date) throws DataServerException;

    /**
     * Unlike the Date overload, this one takes the date string as it is and adds a mode byte.
     */
    NUMBERA findData24H(short sid, StoreKey key, String date, byte mode) throws DataServerException;

    NUMBERA findData24H(short sid, StoreKey key, Date date) throws DataServerException;

    NUMBERA getData5Min(short sid, StoreKey key, String date) throws DataServerException;
}
