/*
 * Computes system and process CPU on Linux from two samples taken one call apart. readCpuLine
 * parses the aggregate cpu line of /proc/stat, and readCpuTicks sums utime and stime from the
 * process's own stat file. getSystemCpu must be called before getProcessCpu in each cycle, because
 * getSystemCpu computes both values and stores the process figure in cpuPercent. The first call
 * only stores the baseline.
 */
package aries.control.cpu;

import aries.base.log.Logger;
import aries.util.Assertion;
import aries.util.FileUtil;
import aries.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.AccessControlException;

public class ProcStatCpuCollector implements CpuCollector {
	private static final String PROC_DIR = File.separator + "proc";
  
  /**
   * Cumulative jiffy counters from one cpu line; only user, nice, system, idle and iowait are
   * kept.
   */
  private static class ProcStat {
    private long user = 0, nice = 0, system = 0, idle = 0, iowait = 0;
    private ProcStat() {}
    public ProcStat(String line) {
      // token[0] is the line label, so the counters start at index 1.
      String[] token = StringUtils.token(line, " ");
      Assertion.check(token.length >= 6);
      user = Long.parseLong(token[1]);
      nice = Long.parseLong(token[2]);
      system = Long.parseLong(token[3]);
      idle = Long.parseLong(token[4]);
      iowait = Long.parseLong(token[5]);
    }
    public long total() {
      long total = user + nice + system + idle + iowait;
      // Returning 1 for an all-zero interval keeps the later divisions from dividing by zero;
      // every fraction then comes out 0.
      if(total == 0) return 1;
      return total;
    }
    /**
     * Subtracts this (older) sample from other (newer), so fields are the ticks spent in each
     * state between the two reads.
     */
    ProcStat diff(ProcStat other) {
      ProcStat diff = new ProcStat();
      diff.user = other.user - user;
      diff.nice = other.nice - nice;
      diff.system = other.system - system;
      diff.idle = other.idle - idle;
      diff.iowait = other.iowait - iowait;
      return diff;
    }
  }
	
	private final String statPath;
	/**
	 * Only the file name; readCpuLine joins it with the proc directory, so it reads the
	 * system-wide /proc/stat rather than statPath.
	 */
	private final String statFileName;

	public ProcStatCpuCollector(int pid) {
		this.statPath = PROC_DIR + File.separator + pid + File.separator + "stat";
		this.statFileName = "stat";
	}
	
	private ProcStat readCpuLine() {
	    String line; BufferedReader br = null;
	    try {
	    	br = new BufferedReader(new FileReader(new File(PROC_DIR, statFileName)));
	    	line = br.readLine();
	    	// The first line starting with cpu is the aggregate line across all CPUs.
	    	while(line != null && !line.startsWith("cpu")) {
	    		line = br.readLine();
	    	}
	    	if(null == line) return null;
	    	return new ProcStat(line);
	    } catch(AccessControlException ignored) {
	    	// Security denials are rethrown rather than logged, so the caller sees them.
	    	throw ignored;
	    } catch(Exception ignored) {
	    	Logger.info("I001", ignored);
	    } finally {
	    	closeQuietly(br);
	    }
	    return null;
	}
	
	private static void closeQuietly(BufferedReader reader) {
		if(reader == null) return;
		try {
			reader.close();
		} catch(IOException ignored) {
			Logger.debug("I001", ignored);
		}
	}
	
	private long readCpuTicks(String statFilePath) {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(statFilePath);
			byte[] b = FileUtil.readAll(fin);
			String[] tokens = StringUtils.token(new String(b), " ");
			// utime and stime are fields 14 and 15 of the process stat line, at indexes 13 and 14,
			// both in clock ticks.
			if(tokens.length <= 17) return -1;
			String utime = tokens[13];
			String sTime = tokens[14];
			long uTimeTicks = Long.parseLong(utime);
			long sTimeTicks = Long.parseLong(sTime);
			return (uTimeTicks + sTimeTicks);
		} catch(AccessControlException ignored) {
			throw ignored;
		} catch(Exception ignored) {
			Logger.info("I001", ignored);
			return -1;
		} finally {
			FileUtil.close(fin);
		}
	}
	
	private ProcStat previousStat = null;
	private long previousTicks = 0;
	private float cpuPercent = 0;

	@Override
	public float getProcessCpu() {
		return cpuPercent;
	}

	@Override
	public float getSystemCpu(float[] cpuLoadBuffer) {
		// First call: stores both baselines and returns -1, so callers can see that no interval
		// exists yet.
		if(previousStat == null) {
			previousStat = readCpuLine(); previousTicks = readCpuTicks(statPath);
			return -1;
		}
		ProcStat currentStat = readCpuLine();
		// A failed read returns -1 and keeps the old baseline, so the next interval covers a
		// longer span.
		if(previousStat == null || currentStat == null) return -1;
		ProcStat diffStat = previousStat.diff(currentStat); float cpuTime = diffStat.total();
		long ticks = readCpuTicks(statPath);
		// Process ticks over all-CPU ticks, for example 50 process ticks in a 400-tick interval
		// gives 12.5%.
		cpuPercent = ((float)(ticks - previousTicks) * 100) / cpuTime;
		previousStat = currentStat; previousTicks = ticks;
		cpuLoadBuffer[0] = (float)diffStat.user / cpuTime;
		cpuLoadBuffer[1] = (float)diffStat.system / cpuTime;
		cpuLoadBuffer[2] = (float)diffStat.nice / cpuTime;
		cpuLoadBuffer[3] = (float)diffStat.iowait / cpuTime;
		cpuLoadBuffer[4] = (float)diffStat.idle / cpuTime;
		// Busy share excludes idle, so with user 0.2, system 0.1, nice 0 and iowait 0.05 the
		// system CPU is 35%.
		float fsum = (cpuLoadBuffer[0] + cpuLoadBuffer[1] + cpuLoadBuffer[2] + cpuLoadBuffer[3]) * 100;
		// the process share is capped at the summed system share
		cpuPercent = Math.min(cpuPercent, fsum); return fsum;
	}
}
