package com.aries.data.command;

import com.aries.data.viewdata.PartialResponseBySession;

/** Produces the next part of a search kept under a session key. */
public interface PartialResponseProcessor<T, E extends Exception> {
	PartialResponseBySession<T> process() throws E;
}
