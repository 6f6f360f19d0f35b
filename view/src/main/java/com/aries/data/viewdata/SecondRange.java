package com.aries.data.viewdata;

import java.io.Serializable;

/** A section of elapsed (or running) seconds, start inclusive, end exclusive. */
public class SecondRange implements Serializable {
	public final int start;
	public final int end;

	public SecondRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SecondRange && ((SecondRange) o).start == start && ((SecondRange) o).end == end;
	}

	@Override
	public int hashCode() {
		return 31 * start + end;
	}

	/** Also the key of the section in JSON maps. */
	@Override
	public String toString() {
		return start + "-" + end;
	}
}
