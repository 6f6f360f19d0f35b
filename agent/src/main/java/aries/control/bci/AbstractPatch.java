/*
 * Base Patch whose overloads either do nothing or forward to others. The byte-array form returns
 * null, and both the class-level form and the (wrapper, method, String) form return false. The
 * method-only, two-argument and boolean forms all forward to the String form with a null pattern,
 * so a subclass can override one entry point and still be reached through the others. The helpers
 * build generated local-variable names.
 */
package aries.control.bci;

import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

public class AbstractPatch implements Patch {

  @Override
  public byte[] patch(byte[] classfileBuffer) {
    return null;
  }
  
  @Override
  public boolean patch(ClassWrapper wrapper) {
    return false;
  }
  
  @Override
  public boolean patch(MethodWrapper mw) {
    // Forwards a null wrapper, so an override reached this way must not depend on the wrapper.
    return this.patch(null, mw, null);
  }

  @Override
  public boolean patch(ClassWrapper wrapper, MethodWrapper mw) {
    return this.patch(wrapper, mw, null);
  }

  @Override
  public boolean patch(ClassWrapper wrapper, MethodWrapper mw, boolean descripionNaming) {
    // The boolean flag is dropped; only the null-pattern String overload is reached.
    return this.patch(wrapper, mw, null);
  }

  @Override
  public boolean patch(ClassWrapper wrapper, MethodWrapper mw, String paramPattern) {
    return false;
  }

  String nameWithPrefixB(String name) {
    return joinWithSuffix("_b", name);
  }

  protected String nameWithPrefixC(String name) {
    return joinWithSuffix("_c", name);
  }

  protected String nameWithPrefixD(String name) {
    return joinWithSuffix("_d", name);
  }

  String nameWithPrefixE(String name) {
    return joinWithSuffix("_e", name);
  }

  protected String nameWithPrefixF(String name) {
    return joinWithSuffix("_f", name);
  }

  String nameWithPrefixZ(String name) {
    return joinWithSuffix("_z", name);
  }

  /**
   * Despite the parameter name, the first argument is placed in front: ("_b", "key") gives
   * "_bkey_".
   */
  private String joinWithSuffix(String prefix, String name) {
    return prefix + name + '_';
  }

}
