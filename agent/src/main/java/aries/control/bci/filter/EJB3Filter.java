package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.control.ClassFilter;
import aries.control.bci.asm.util.ASMUtil;
import aries.control.pointcut.ClassPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches the classes annotated by @Stateless or @Stateful and checks the configuration "profile_service_class" or "profile_externalcall_class"
 *
 */
public class EJB3Filter extends AbstractFilter implements ClassFilter {
  private boolean ejb3Logged = false;
  private String annotations[] = null;

  /**
   * Create an empty filter
   */
  public EJB3Filter() {
  }

  /**
   * Create a filter with the given annotations
   */
  public EJB3Filter(String annotations[]) {
    this.annotations = annotations;
  }

  public boolean allow(ClassWrapper cw) {
    return !ignore(cw) && this.isEjb3Enabled() && this.isA(cw) && hasEjb3ExternalCallProfile();
  }

  /**
   * Unlike AbstractFilter, anonymous classes are not excluded here.
   */
  public boolean ignore(ClassWrapper cw) {
    return false;
  }

  /**
   * Check whether the input class contains @Stateless or @Stateful annotation
   *
   */
  public boolean isA(ClassWrapper cw) {
    // Overwrites any annotations passed to the constructor with those read from this class.
    this.annotations = ASMUtil.getAnnotations(cw);

    // Names containing $$$ are rejected before any annotation is checked.
    if (cw.getClassName().contains("$$$")) return false;

    if (this.annotations == null) return false;
    for (String annotation : this.annotations) {
      if ("javax.ejb.Stateless".equals(annotation) || "javax.ejb.Stateful".equals(annotation)) return true;
    }
    return false;
  }

  /**
   * Do not match any class name
   */
  public boolean isA(String className) {
    return false;
  }

  /**
   * Return true if the input class matches and has EJB3 service profile set
   *
   */
  public boolean access(ClassWrapper cw) {
    return this.isEjb3Enabled() && this.isA(cw) && this.hasEjb3ServiceProfile();
  }

  /**
   * The configuration is reparsed on each call. An empty value list returns false before any
   * parsing.
   */
  private boolean hasEjb3ServiceProfile() {
    return ConfigCache.getValues("profile_service_class").length != 0
        && ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_service_class")).containsClass("@EJB3");
  }

  private boolean hasEjb3ExternalCallProfile() {
    return ConfigCache.getValues("profile_externalcall_class").length != 0
        && ClassPointCutMap.fromSpecs(ConfigCache.getValues("profile_externalcall_class")).containsClass("@EJB3");
  }

  private boolean isEjb3Enabled() {
    boolean result = false;
    if (hasEjb3ServiceProfile() && hasEjb3ExternalCallProfile()) {
      if (!ejb3Logged) {
        Logger.info("I001", "Do not use @EJB3 option profile_service and profile_externalcall at the same time.");
        ejb3Logged = true;
      }
      return false;
    }
    result = hasEjb3ServiceProfile() || hasEjb3ExternalCallProfile();
    if (result && !ejb3Logged) {
      Logger.info("I001", "Enable EJB3 Trace.");
      ejb3Logged = true;
    }
    return result;
  }
}
