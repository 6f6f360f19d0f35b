/*
 * Checks each cycle for threads deadlocked on object monitors and raises one error per deadlocked
 * thread. The error carries the thread name and stack, and its id is a hash of that text. The
 * names already reported are remembered, so a lasting deadlock is reported once. The set is
 * cleared when no deadlock remains.
 */
package aries.control.deadlock;

import aries.base.ErrorRaiser;
import aries.base.ErrorSender;
import aries.base.ThreadStack;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.util.HashUtil;
import aries.util.JMXManagementFactory;
import aries.util.StringSet;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

public class DeadlockMonitor implements ControlCallback {
  /**
   * Keyed by thread name, so distinct threads sharing a name are reported only once per deadlock
   * episode.
   */
  private final StringSet ignoredThreads = new StringSet();
  private ThreadMXBean threadBean = JMXManagementFactory.getThreadMXBeanOrNull();
  @Override
  public boolean isEnabled() {
    return true;
  }
  @Override
  public void apply(RecordValueWriter out) {
    // The bean is fetched again when missing, and this cycle is skipped either way.
    if(null == threadBean) {
      threadBean = JMXManagementFactory.getThreadMXBeanOrNull();
      return;
    }
    long[] deadLockedThreadIds = threadBean.findMonitorDeadlockedThreads();
    if(null == deadLockedThreadIds || deadLockedThreadIds.length == 0) {
      // Clearing once no deadlock remains lets a later deadlock among the same thread names be
      // reported again.
      if(!ignoredThreads.isEmpty()) ignoredThreads.clear();
      return;
    }
    for(long threadId : deadLockedThreadIds) {
      ThreadInfo t = threadBean.getThreadInfo(threadId);
      String threadName = t.getThreadName();
      if(ignoredThreads.contains(threadName)) continue;
      StringBuilder builder = new StringBuilder();
      builder.append("DEAD LOCK DETECTED\n");
      builder.append("THREAD : ").append(threadName).append("\n");
      builder.append(ThreadStack.toString(t.getStackTrace()));
      String errorMessage = builder.toString();
      // Identical messages hash to the same id, so the same stack and thread name map to one error
      // entry.
      int errorId = HashUtil.hash(errorMessage);
      ErrorRaiser.addError(errorId, errorMessage);
      ErrorSender.enqueueSending((short)1011, errorId, 0L, 0);
      ignoredThreads.put(threadName);
    }
  }

  @Override
  public int getPriority() {
    return 30;
  }
}
