package aries.control.session;

/**
 * A setting given to the JVM: the system property, else the environment variable of the same name,
 * else the default.
 */
public class PropertyLookup {
    private PropertyLookup() {
    }

    public static String get(String key, String defaultValue) {
        try {
            String value = System.getProperty(key);
            if (value == null) {
                value = System.getenv(key);
            }
            return value != null ? value : defaultValue;
        } catch (SecurityException e) {
            return defaultValue;
        }
    }
}
