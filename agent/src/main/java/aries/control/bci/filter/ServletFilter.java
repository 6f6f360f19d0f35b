package aries.control.bci.filter;

import aries.control.util.HookRegistry;

/**
 * Matches the javax.servlet.Filter classes found by the servlet filter scan (command 180).
 *
 */
public class ServletFilter {

  /**
   * The scan registered the class as a servlet filter of that class loader
   */
  public boolean isA(String className, ClassLoader loader) {
    return HookRegistry.getInstance().isHooked(className, loader);
  }

  /**
   * Nothing to reload: the registry is filled by the scans
   */
  public void refresh() {
  }
}
