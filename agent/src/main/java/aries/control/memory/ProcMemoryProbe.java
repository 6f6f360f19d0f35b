/*
 * Reads memory figures from proc text files and converts their kB values to bytes: MemTotal and
 * MemFree come from meminfo, and VmRSS comes from the process status file.
 */
package aries.control.memory;

import aries.base.log.Logger;
import aries.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.AccessControlException;

public class ProcMemoryProbe implements MemoryProbe {
	
	private final String procPath;
	private final String statusPath;
	private final String meminfoPath;

	
	public ProcMemoryProbe(String procPath, int pid) {
			this.procPath = procPath;
			// Both paths are relative to procPath; for example, pid 4321 gives "4321/status" when
			// the separator is "/".
			this.statusPath = pid + File.separator + "status";
			this.meminfoPath = "meminfo";
	}
	
    private void closeQuietly(BufferedReader in) {
            if (in == null)
                    return;
            try { 
                    in.close(); 
            } catch (IOException e) { 
                    Logger.debug("I001", e); 
            }
    }
    
    /**
     * Reads the kB value of the line starting with the given token and returns it in bytes
     */
	private long readMemValue(String filename, String token) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(new File(procPath, filename)));
			String line = in.readLine();
			while (line != null && !line.startsWith(token)) {
				line = in.readLine();
			}
			// Example: the line "MemTotal:   16384 kB", split on spaces and tabs, has "16384" as
			// its second token and yields 16777216 bytes. A file with no line starting with the
			// token yields -1.
			return line != null ? (Long.parseLong(StringUtils.token(line, " \t")[1]) * 1024L) : -1L;
		} catch (AccessControlException e) {
		} catch (Exception e) {
			Logger.info("I001", e);
			return -1L;
		} finally {
			closeQuietly(in);
		}        
		// This line is reached only after an AccessControlException, which returns 0. Other
		// exceptions are logged and give -1, and the reader is closed in every case.
		return 0L;
	}

	@Override
	public long getTotalMemory() {
		return readMemValue(meminfoPath, "MemTotal");
	}

	@Override
	public long getFreeMemory() {
		return readMemValue(meminfoPath, "MemFree");
	}

	@Override
	public long getProcessMemory() {
		return readMemValue(statusPath, "VmRSS");
	}
}
