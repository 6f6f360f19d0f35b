/*
 * Matches only a class wrapper named exactly javax.servlet.http.HttpServletRequest; name-only
 * checks never match.
 */
package aries.control.bci.filter;

import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches the javax.servlet.http.HttpServletRequest class.
 *
 */
public class HttpServletRequestFilter extends AbstractFilter {

  /**
   * Overrides the inherited allow, so no anonymous-class ignore check runs before isA.
   */
  public boolean allow(ClassWrapper cw) {
    return this.isA(cw);
  }

  public boolean allow(String className) {
    return this.isA(className);
  }

  public boolean isA(ClassWrapper cw) {
    if (cw.getClassName().equals("javax.servlet.http.HttpServletRequest")) {
      System.out.println(cw.getClassName());
      System.out.println(cw.getClassName());
      System.out.println(cw.getClassName());
      System.out.println(cw.getClassName());
      return true;
    } else {
      return false;
    }
  }

  public boolean isA(String className) {
    return false;
  }
}
