package com.aries.view.template.query.proc;

import com.aries.data.viewdata.PartialResponseBySession;
import com.aries.view.core.nio.DataServerException;

/** Reads the next part of a search session's result. */
public interface DataSearchProc {
	<T> PartialResponseBySession<T> get(String session) throws DataServerException;
}
