package aries.control.bci.filter;

import aries.base.StrictAssociateBaseConfigValue;
import aries.control.ClassFilter;
import aries.control.bci.pointcut.AbstractConnectionPointCut;
import aries.org.objectweb.asm.extend.ClassWrapper;

/**
 * Matches classes that manipulate connections
 */
public class ConnectionFilter extends AbstractFilter implements ClassFilter {

  /**
   * This field is static, so constructing with a pointcut replaces it for every instance,
   * including those made with the no-arg constructor.
   */
  private static AbstractConnectionPointCut connectionPointCut = null;

  /**
   * Create a filter using the connection pointcut already set
   */
  public ConnectionFilter() {
  }

  /**
   * Create a filter and set the shared connection pointcut
   */
  public ConnectionFilter(AbstractConnectionPointCut cp) {
    connectionPointCut = cp;
  }

  @Override
  public boolean isA(ClassWrapper cw) {
    return isA(cw.getClassName());
  }

  /**
   * Returns false for a null name or before any pointcut is set. A data source class matches, as
   * does a class listed in the get, close or count pointcut. A null section is skipped.
   */
  public boolean isA(String className) {
    if (className == null || connectionPointCut == null) return false;
    boolean isConnectionPoint = false;
    if (isADataSource(className)) {
      isConnectionPoint = true;
    } else if (connectionPointCut.getConnectionGet() != null && connectionPointCut.getConnectionGet().containsClass(className)) {
      isConnectionPoint = true;
    } else if (connectionPointCut.getConnectionClose() != null && connectionPointCut.getConnectionClose().containsClass(className)) {
      isConnectionPoint = true;
    } else if (connectionPointCut.getConnectionCount() != null && connectionPointCut.getConnectionCount().containsClass(className)) {
      isConnectionPoint = true;
    }
    return isConnectionPoint;
  }

  /**
   *
   * @param className class name
   *
   * @return if className is a datasource
   */
  public static boolean isADataSource(String className) {
    return StrictAssociateBaseConfigValue.isJdbcDataSourceClass(className);
  }

  /**
   *
   * @param className class name
   *
   * @return if className is a get class
   */
  public static boolean isAGetClass(String className) {
    // The shared pointcut must be set before this and isACloseClass are called, because both read
    // it directly.
    return className != null && connectionPointCut.getConnectionGet() != null && connectionPointCut.getConnectionGet().containsClass(className);
  }

  /**
   *
   * @param className class name
   *
   * @return if className is a Close class
   */
  public static boolean isACloseClass(String className) {
    return className != null && connectionPointCut.getConnectionClose() != null && connectionPointCut.getConnectionClose().containsClass(className);
  }

}
