/*
 * Matches classes whose wrapper lists javax.servlet.http.HttpServletResponse among its interface
 * names, and only while enable_detect_http_incomplete_request is set; name-only checks never
 * match.
 */
package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches classes that implement HttpServlet response
 *
 */
public class HttpServletResponseFilter extends AbstractFilter {

  public boolean allow(ClassWrapper cw) {
    // The flag is read first, so the interface scan runs only when detection is enabled.
    return ConfigCache.getBoolean("enable_detect_http_incomplete_request") && this.isA(cw);
  }

  public boolean allow(String className) {
    return ConfigCache.getBoolean("enable_detect_http_incomplete_request") && this.isA(className);
  }

  public boolean isA(ClassWrapper cw) {
    String[] interfaceNames = cw.getInterfaceNames();
    for (String n : interfaceNames) {
      if ("javax.servlet.http.HttpServletResponse".equals(n)) return true;
    }
    return false;
  }

  public boolean isA(String className) {
    return false;
  }
}
