package aries.util;

import java.util.ArrayList;
import java.util.List;

/** Edits the text of a settings file (key=value lines) and keeps its other lines and comments as they are. */
public class ConfigUtil {

    private static final String NL = System.getProperty("line.separator", "\n");

    private final List<String> lines = new ArrayList<String>();

    public ConfigUtil(String text) {
        if (text != null && text.length() > 0) {
            for (String line : text.split("\r?\n", -1)) {
                lines.add(line);
            }
            if (lines.get(lines.size() - 1).length() == 0) {
                lines.remove(lines.size() - 1);
            }
        }
    }

    /** The key of a key=value (or key:value) line; null for blank and comment lines. */
    private static String keyOf(String line) {
        String t = line.trim();
        if (t.length() == 0 || t.startsWith("#") || t.startsWith("!")) {
            return null;
        }
        int i = 0;
        while (i < t.length() && "=: \t".indexOf(t.charAt(i)) < 0) {
            i++;
        }
        return t.substring(0, i);
    }

    private static String valueOf(String line) {
        String t = line.trim();
        String rest = t.substring(keyOf(line).length()).trim();
        if (rest.startsWith("=") || rest.startsWith(":")) {
            rest = rest.substring(1).trim();
        }
        return rest;
    }

    /** Whether the key is set to a value that is not empty. */
    public boolean isNotNull(String key) {
        for (String line : lines) {
            if (key.equals(keyOf(line)) && valueOf(line).length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Removes every line of the key. */
    public void remove(String key) {
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (key.equals(keyOf(lines.get(i)))) {
                lines.remove(i);
            }
        }
    }

    /** Sets the key in the place of its first line, or on a new last line. */
    public void update(String key, String value) {
        for (int i = 0; i < lines.size(); i++) {
            if (key.equals(keyOf(lines.get(i)))) {
                lines.set(i, key + "=" + value);
                return;
            }
        }
        lines.add(key + "=" + value);
    }

    public String getFullString() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append(NL);
        }
        return sb.toString();
    }
}
