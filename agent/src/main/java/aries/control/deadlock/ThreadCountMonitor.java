/*
 * Reports daemon, live and total-started thread counts under keys 410, 411 and 412 each cycle,
 * fetching the thread bean again while it is missing.
 */
package aries.control.deadlock;

import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.util.JMXManagementFactory;

import java.lang.management.ThreadMXBean;

public class ThreadCountMonitor implements ControlCallback {
  private ThreadMXBean threadBean = JMXManagementFactory.getThreadMXBeanOrNull();
  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public void apply(RecordValueWriter out) {
    if(null == threadBean) {
      threadBean = JMXManagementFactory.getThreadMXBeanOrNull();
      return;
    }
    out.putInt((short)410, threadBean.getDaemonThreadCount());
    out.putInt((short)411, threadBean.getThreadCount());
    // The total is a long, so it is wrapped rather than written with putInt.
    out.putValue((short)412, new aries.lang.LONG(threadBean.getTotalStartedThreadCount()));
  }

  @Override
  public int getPriority() {
    return 1;
  }
}
