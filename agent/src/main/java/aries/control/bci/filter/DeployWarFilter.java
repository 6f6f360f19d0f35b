/*
 * Matches every class, by wrapper or by name, exactly when enable_deploy_event_trace is set; the
 * class itself is never examined.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches deploy events
 *
 */
public class DeployWarFilter extends AbstractFilter {

  public boolean isA(ClassWrapper cw) {
    return ConfigCache.getBoolean("enable_deploy_event_trace");
  }
  public boolean isA(String className) {
    return ConfigCache.getBoolean("enable_deploy_event_trace");
  }
}
