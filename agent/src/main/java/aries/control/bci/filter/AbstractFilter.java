package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.control.pointcut.ClassPointCutMap;
import aries.control.pointcut.MethodPointCut2;
import aries.control.pointcut.PointCutUtil;
import aries.control.pointcut.WildcardPointCutMap;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.org.objectweb.asm.extend.MethodWrapper;

/**
 * A simple abstract filter allowing the user to implement the ClassFilter
 * interface without the need to implement all of its methods
 *
 */
public abstract class AbstractFilter implements ClassFilter {
  /**
   * All four maps stay null until loadConfig runs. In fast mode the super and interface maps also
   * stay null, and hasPointCut treats null as no pointcut.
   */
  private ClassPointCutMap classPointCut = null;
  private ClassPointCutMap superPointCut = null;
  private ClassPointCutMap interfacePointCut = null;
  private WildcardPointCutMap patternTable = null;

  /** Flag to use the fast pointcut mode only. (=do not use the super/interface pointcuts) */
  boolean useFastPointCut = ConfigCache.getBoolean("_use_fast_pointcut_for_performance");

  /**
   * @param classParam
   *          the configuration key for the class name pointcut
   * @param superParam
   *          the configuration key for the super class name pointcut
   * @param interfaceParam
   *          the configuration key for the interface name pointcut
   * @param patternParam
   *          the configuration key for the class name pattern pointcut
   */
  void loadConfig(String classParam, String superParam, String interfaceParam, String patternParam) {
    loadConfig(classParam, superParam, interfaceParam, patternParam, useFastPointCut);
  }

  /**
   * Class and pattern maps are always loaded. Super and interface maps load only outside fast
   * mode, since only matchClass reads them.
   */
  private void loadConfig(String classParam, String superParam, String interfaceParam, String patternParam, boolean useFastPointCut) {
    String[] values = ConfigCache.getValues(classParam);
    this.classPointCut = ClassPointCutMap.fromSpecs(values);
    this.patternTable = WildcardPointCutMap.fromSpecs2(ConfigCache.getValues(patternParam));

    if (useFastPointCut) return;
    this.superPointCut = ClassPointCutMap.fromSpecs(ConfigCache.getValues(superParam));
    this.interfacePointCut = ClassPointCutMap.fromSpecs(ConfigCache.getValues(interfaceParam));
  }

  /**
   * Fast mode matches by class name only. Otherwise super classes and interfaces are also checked.
   */
  MethodPointCut2 matchWrapper(ClassWrapper cw) {
    if (useFastPointCut) {
      return matchName(cw.getClassName());
    } else {
      return matchClass(cw);
    }
  }

  /**
   * Returns the first hit in this order: pattern, exact name, super classes, then interfaces.
   * Returns null when nothing matches. The fast-mode check repeats because this can be called
   * directly.
   */
  MethodPointCut2 matchClass(ClassWrapper cw) {
    /* 1. check the full name */
    {
      MethodPointCut2 pc = matchName(cw.getClassName());
      if (pc != null) return pc;
    }

    if (useFastPointCut) return null;
    /* 2. check a super class name */
    if (hasPointCut(superPointCut)) {
      MethodPointCut2 pc = superPointCut.getMatch(cw.getAllSuperClassNames());
      if (pc != null) return pc;
    }
    /* 3. check an interface name */
    if (hasPointCut(interfacePointCut)) {
      MethodPointCut2 pc = interfacePointCut.findByClasses(cw.getAllInterfaceNames());
      if (pc != null) return pc;
    }
    return null;
  }

  /**
   * A pattern hit wins over the exact class-name entry. The exact lookup's result is returned as
   * is, null included.
   */
  MethodPointCut2 matchName(String className) {
    /* 4. check a pattern of a class name */
    if (hasPointCut(patternTable)) {
      MethodPointCut2 pc = patternTable.getByClass(className);
      if (pc != null) return pc;
    }
    /* 5. check a class name */
    if (hasPointCut(classPointCut)) {
      return classPointCut.getPointCut(className);
    }
    return null;
  }

  /**
   * A null map and an empty map both count as no pointcut, so unloaded maps are skipped.
   */
  private boolean hasPointCut(ClassPointCutMap pointCutMap) {
    return pointCutMap != null && !pointCutMap.isEmpty();
  }

  /**
   * Do nothing
   */
  public void refresh() {
  }

  /**
   * Allow only if the class is not ignored and matches
   */
  public boolean allow(ClassWrapper cw) {
    // ignore is checked first, so an excluded anonymous class never reaches isA.
    return !ignore(cw) && isA(cw);
  }

  /**
   * Allow only if the class is not an anonymous class and matches
   */
  public boolean allow(String className) {
    return !isAnonymousClass(className) && isA(className);
  }

  /**
   * Ignore only if the class is an anonymous class
   */
  public boolean ignore(ClassWrapper cw) {
    return isAnonymousClass(cw.getClassName());
  }

  private boolean isAnonymousClass(String className) {
    return !PointCutUtil.allowAnonymousClass(className);
  }

  /**
   * Do not ignore any method
   */
  public boolean ignore(MethodWrapper mw) {
    return false;
  }

  /**
   * Match the class without looking at its bytes
   */
  public boolean isA(ClassWrapper cw, byte[] originalBytes) {
    return isA(cw);
  }

  /**
   * Match the class name without looking at the class bytes
   */
  public boolean isA(String className, byte[] originalBytes) {
    return isA(className);
  }

  /**
   * Match the class based on the name returned by ClassWrapper.getClassName()
   */
  public boolean isA(ClassWrapper cw) {
    return isA(cw.getClassName());
  }

  /**
   * Match every class name
   */
  public boolean isA(String className) {
    // The default matches every name, and subclasses narrow it.
    return true;
  }

}
