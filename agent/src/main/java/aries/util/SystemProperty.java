package aries.util;

/** System properties read once at start (empty when unreadable). */
public class SystemProperty {

    public static final String java_version = get("java.version");
    public static final String java_vendor = get("java.vendor");
    public static final String java_home = get("java.home");
    public static final String java_class_path = get("java.class.path");
    public static final String java_vm_name = get("java.vm.name");
    public static final String java_vm_version = get("java.vm.version");
    public static final String java_vm_vendor = get("java.vm.vendor");
    public static final String sun_boot_class_path = get("sun.boot.class.path");
    public static final String os_name = get("os.name");
    public static final String os_arch = get("os.arch");
    public static final String os_version = get("os.version");
    public static final String line_separator = get("line.separator");
    public static final String path_separator = get("path.separator");

    public static final boolean IBM_VM = java_vm_vendor.contains("IBM") || java_vm_name.contains("IBM");
    public static final boolean WINDOWS_OS = os_name.toLowerCase().startsWith("windows");

    private SystemProperty() {
    }

    private static String get(String key) {
        try {
            String v = System.getProperty(key);
            return v == null ? "" : v;
        } catch (SecurityException e) {
            return "";
        }
    }
}
