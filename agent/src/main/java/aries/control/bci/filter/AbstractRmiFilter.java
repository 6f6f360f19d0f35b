/*
 * Base for the RMI filters below. allow reduces to isA with no anonymous-class check, and
 * subclasses build isA on isRmiTraced. That test needs trace_rmi, rejects java.rmi.Remote itself
 * and javax.ejb. classes, and then scans all interface names.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.bci.asm.util.ASMUtil;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Filter to check RMI setup
 *
 */
public abstract class AbstractRmiFilter extends AbstractFilter {

  public boolean allow(ClassWrapper cw) {
    return this.isA(cw);
  }

  /**
   * Return true if RMI trace is enabled and the input class implements java.rmi.Remote without an EJB interface
   *
   */
  boolean isRmiTraced(ClassWrapper cw) {
    // Because && stops at the first false, the name checks run before the costlier interface
    // lookup in hasRmiInterface.
    return ConfigCache.getBoolean("trace_rmi") && !cw.getClassName().equals("java.rmi.Remote") && !cw.getClassName().startsWith("javax.ejb.") &&
        hasRmiInterface(cw);
  }

  private boolean hasRmiInterface(ClassWrapper cw) {
    try {
      String[] interfaceNames = ASMUtil.getAllInterfaceNames(cw);
      boolean hasEJB = false;
      boolean hasRmi = false;
      for (String iname : interfaceNames) {
        if (iname.startsWith("javax.ejb")) {
          hasEJB = true;
          break;
        }
      }
      // Any interface starting with javax.ejb rules the class out, even if it also lists
      // java.rmi.Remote, so the Remote scan runs only when none was found.
      if (!hasEJB) {
        for (String iname : interfaceNames) {
          if (iname.equals("java.rmi.Remote")) {
            hasRmi = true;
            break;
          }
        }
      }
      return (!hasEJB && hasRmi);
    } catch (ArrayIndexOutOfBoundsException e) {
      Logger.debug("I001", e.getMessage());
    } catch (Exception e) {
      Logger.debug("I001", e);
    }
    // Reached only when the interface lookup threw; the error is logged at debug level and the
    // class counts as having no RMI interface.
    return false;
  }
}
