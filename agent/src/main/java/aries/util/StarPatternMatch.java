package aries.util;

/**
 * A text pattern where '*' stands for any run of characters (also none); every other character stands for
 * itself. A null or empty pattern matches everything.
 */
public class StarPatternMatch {

    private final String pattern;
    private final String[] parts;

    public StarPatternMatch(String pattern) {
        this.pattern = pattern == null || pattern.length() == 0 ? "*" : pattern;
        this.parts = this.pattern.split("\\*", -1);
    }

    public boolean match(String text) {
        if (text == null) {
            return false;
        }
        if (parts.length == 1) {
            return text.equals(parts[0]);
        }
        String first = parts[0];
        String last = parts[parts.length - 1];
        if (text.length() < first.length() + last.length() || !text.startsWith(first) || !text.endsWith(last)) {
            return false;
        }
        int from = first.length();
        int end = text.length() - last.length();
        for (int i = 1; i < parts.length - 1; i++) {
            int at = text.indexOf(parts[i], from);
            if (at < 0 || at + parts[i].length() > end) {
                return false;
            }
            from = at + parts[i].length();
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StarPatternMatch && ((StarPatternMatch) o).pattern.equals(pattern);
    }

    @Override
    public int hashCode() {
        return pattern.hashCode();
    }

    @Override
    public String toString() {
        return pattern;
    }
}
