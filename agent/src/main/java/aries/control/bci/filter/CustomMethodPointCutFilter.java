package aries.control.bci.filter;

/**
 * Ignores classes defined by custom configuration key "profile_custom_ignore_class",
 * custom configuration key "profile_custom_ignore_super",
 * custom configuration key "profile_custom_ignore_interface",
 * and custom configuration key "profile_custom_ignore_pattern"
 *
 */
public class CustomMethodPointCutFilter extends ServicePointCutFilter {

  /**
   * Loads the custom ignore keys at construction, so matching works before any later refresh.
   */
  public CustomMethodPointCutFilter() {
    this.refresh();
  }

  public void refresh() {
    this.loadConfig("profile_custom_ignore_class", "profile_custom_ignore_super", "profile_custom_ignore_interface", "profile_custom_ignore_pattern");
  }

}
