package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.config.AgentConfigValueDef;
import aries.control.ClassFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches classes that directly extend one of the JDBC vendor classes of "jdbc_vendor_wrapper_supers"
 *
 */
public class VendorWrapSuperFilter extends AbstractFilter implements ClassFilter {

  public boolean isA(ClassWrapper cw) {
    String superName = cw.getSuperClassName();
    return !cw.isInterface() && superName != null
        && ConfigCache.getStringSet("jdbc_vendor_wrapper_supers", AgentConfigValueDef.jdbc_vendor_wrapper_supers).contains(superName);
  }

  /**
   * Do not match any class name: the super class is known only from the class bytes
   */
  public boolean isA(String className) {
    return false;
  }
}
