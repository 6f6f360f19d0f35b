package aries.lang.record;

import java.io.IOException;
import java.io.OutputStream;

public interface RecordContentWriter {
	/** db: the form kept by the data server (timed records leave out their time) */
	void writeToStream(OutputStream out, boolean db) throws IOException;
}
