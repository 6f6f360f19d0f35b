package com.aries.view.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A time in the profile text: HH:mm:ss SSS. */
public class ExtendedDate {
	private final long time;

	public ExtendedDate(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("HH:mm:ss SSS").format(new Date(time));
	}
}
