package aries.util;

/** A class name pattern of the settings ('*' for any run of characters), as {@link StarPatternMatch}. */
public class StringCompare extends StarPatternMatch {

    public StringCompare(String pattern) {
        super(pattern);
    }

    public boolean include(String text) {
        return match(text);
    }
}
