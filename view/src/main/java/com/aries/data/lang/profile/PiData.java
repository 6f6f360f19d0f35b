package com.aries.data.lang.profile;

import java.io.Serializable;

/**
 * One item of a transaction profile as the data server hands it to the view.
 * type: 16 method, -48 parameter, -32 return, 48 sql, 64 fetch, 32 external call, -128 file,
 * -112 socket, -96 exception, -80 thread, 80 message, 96 db message, 1 error, 2 async call, 3 batch.
 */
public abstract class PiData implements Serializable {
	private static final long serialVersionUID = 1L;

	public final byte type;
	public int idx;
	public int pidx = -1;

	protected PiData(byte type) {
		this.type = type;
	}
}
