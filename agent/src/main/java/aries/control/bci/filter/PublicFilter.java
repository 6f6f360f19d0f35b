package aries.control.bci.filter;

import aries.base.config.ConfigCache;
import aries.control.ClassFilter;
import aries.org.objectweb.asm.extend.ClassWrapper;
import aries.util.StringSet;

/**
 * Matches classes that should include non-public methods in the transformation profile
 *
 */
public class PublicFilter extends AbstractFilter implements ClassFilter {

  public boolean isA(ClassWrapper cw) {
    return (cw != null && isA(cw.getClassName()));
  }

  public boolean isA(String className) {
    // Entries are keyed by the name's hashCode, so two names with equal hashes share one entry.
    return (!ConfigCache.getNonPublic().isEmpty() && className != null && ConfigCache.getNonPublic().get(className.hashCode()) != null);
  }

  /**
   * Return true if the input class matches and its non-public set contains the given name.
   *
   * @param cw
   *          class wrapper
   * @param interfaceName
   *          name to look up
   *
   * @return true if the name is registered for the input class.
   */
  public boolean isA(ClassWrapper cw, String interfaceName) {
    if (!isA(cw)) return false;
    // isA has already confirmed an entry exists for this hash, so the lookup returns it.
    StringSet list = (StringSet) ConfigCache.getNonPublic().get(cw.getClassName().hashCode());
    return list.contains(interfaceName);
  }
}
