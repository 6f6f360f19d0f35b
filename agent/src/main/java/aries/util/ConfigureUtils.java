package aries.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Typed reads of settings, and the settings file as text. */
public class ConfigureUtils {

    private ConfigureUtils() {
    }

    /** The trimmed value; null when not set. */
    public static String getValue(Properties p, String key) {
        String v = p.getProperty(key);
        return v == null ? null : v.trim();
    }

    /** The trimmed value; def when not set or empty. */
    public static String getValue(Properties p, String key, String def) {
        String v = getValue(p, key);
        return v == null || v.length() == 0 ? def : v;
    }

    public static boolean getBoolean(Properties p, String key, boolean def) {
        String v = getValue(p, key, null);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    public static int getInt(Properties p, String key, int def) {
        return (int) getLong(p, key, def);
    }

    public static short getShort(Properties p, String key, short def) {
        return (short) getLong(p, key, def);
    }

    /** The number; def when not set or not a number. */
    public static long getLong(Properties p, String key, long def) {
        String v = getValue(p, key, null);
        try {
            return v == null ? def : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The settings file: configPathOrNull, else the file the environment variable names, else defaultFile. */
    public static File getConfigFile(String configPathOrNull, String envName, String defaultFile) {
        String path = configPathOrNull;
        if (path == null || path.trim().length() == 0) {
            try {
                path = System.getenv(envName);
            } catch (SecurityException e) {
                path = null;
            }
        }
        return new File(path == null || path.trim().length() == 0 ? defaultFile : path.trim());
    }

    /** The text of the settings file; "" when it cannot be read. */
    public static String loadConfigText(String configPathOrNull, String envName, String defaultFile, String encoding) {
        InputStream in = null;
        try {
            in = new FileInputStream(getConfigFile(configPathOrNull, envName, defaultFile));
            return new String(FileUtil.readAll(in), encoding(encoding));
        } catch (IOException e) {
            return "";
        } finally {
            FileUtil.close(in);
        }
    }

    /** Writes the text as the settings file; false when it cannot be written. */
    public static boolean storeConfigText(String configPathOrNull, String envName, String defaultFile, String text,
            String encoding) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(getConfigFile(configPathOrNull, envName, defaultFile));
            out.write(text.getBytes(encoding(encoding)));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtil.close(out);
        }
    }

    private static String encoding(String encodingOrNull) {
        return encodingOrNull == null || encodingOrNull.trim().length() == 0 ? "UTF-8" : encodingOrNull.trim();
    }
}
